// Stand-in for the Flurry analytics SDK: not the real SDK; it only lets the game's code run and logs what it would send.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session start");
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session end");
	}

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
