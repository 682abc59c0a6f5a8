// Stand-in for the Baidu Mobads splash listener: not the real SDK; it only lets the game's code run.
package com.baidu.mobads;

public interface SplashAdListener
{
	void onAdDismissed();

	void onAdFailed(String reason);
}
