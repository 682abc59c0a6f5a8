// Stand-in for the Baidu Mobads splash ad: not the real SDK; it only lets the game's code run and logs what it would show.
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class SplashAd
{
	/** There is no ad to show here: it fails at once, so the splash goes on. */
	public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String adPlaceId, boolean canClick)
	{
		Log.i("SplashAd", "would show the splash ad " + adPlaceId);
		listener.onAdFailed("no ad in the stand-in");
	}
}
