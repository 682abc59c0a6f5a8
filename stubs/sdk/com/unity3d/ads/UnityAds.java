// Stand-in for the Unity Ads SDK: not the real SDK; it only lets the game's code run and logs what it would show.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds
{
	public enum FinishState
	{
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError
	{
	}

	private static final String TAG = "UnityAds";
	private static final String PLACEMENT = "rewardedVideo";
	private static IUnityAdsListener listener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener l)
	{
		listener = l;
	}

	public static void setListener(IUnityAdsListener l)
	{
		listener = l;
	}

	public static boolean isReady()
	{
		return true;
	}

	/** The reward video "plays" at once and is watched to the end. */
	public static void show(Activity activity)
	{
		Log.i(TAG, "would show the reward video");
		listener.onUnityAdsStart(PLACEMENT);
		listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
	}
}
