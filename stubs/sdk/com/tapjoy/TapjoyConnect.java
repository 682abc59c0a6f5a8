// Stand-in for the Tapjoy SDK: not the real SDK; it only lets the game's code run and logs what it would do.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect
{
	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		Log.i("TapjoyConnect", "would connect to Tapjoy");
	}
}
