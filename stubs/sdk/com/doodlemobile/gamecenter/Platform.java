// Stand-in for the Doodle Mobile game-center ads platform: not the real SDK; it only lets the game's code run and logs what it would show.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Platform
{
	private static final String TAG = "Platform";
	private static Activity activity;
	private static Handler handler;

	public static void setFull_Admob_ID3(String id)
	{
	}

	public static void setFaceBookADID(String id)
	{
	}

	public static void onCreate(Activity a, boolean showFeature)
	{
		activity = a;
	}

	public static void onPause()
	{
	}

	public static void onResume()
	{
	}

	public static void onDestroy()
	{
		activity = null;
	}

	/** A logged ad is always ready; none stays on screen. */
	public static boolean isFullScreenSmallIsReady()
	{
		return true;
	}

	public static boolean isFullScreenSmallShowing()
	{
		return false;
	}

	public static boolean isFullScreenShowing()
	{
		return false;
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static Handler getHandler(Activity a)
	{
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case 2:
						Log.i(TAG, "would show the more-games page");
						break;
					case 5:
						Log.i(TAG, "would show the feature view at " + msg.obj);
						break;
					case 6:
						Log.i(TAG, "would hide the feature view");
						break;
					case 9:
						Log.i(TAG, "would show the small full-screen ad");
						break;
					case 16:
						Log.i(TAG, "would hide the small full-screen ad");
						break;
					case 17:
						Log.i(TAG, "would show the small full-screen ad on exit: " + msg.obj);
						break;
					default:
						Log.i(TAG, "message " + msg.what);
					}
				}
			};
		}
		return handler;
	}
}
