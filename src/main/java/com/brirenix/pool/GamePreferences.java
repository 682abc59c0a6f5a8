/*
 * Keeps the ad-free flag in a private preferences file through one static handle, which init sets
 * and dispose clears.
 */
package com.brirenix.pool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Game flags kept in SharedPreferences.
 */
public class GamePreferences {
	private static final String PREFS_NAME = "GamePreferences";
	private static final String KEY_AD_FREE = "adFree";
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Call only after init and before dispose, or prefs is null; returns false if the flag was
	 * never set.
	 */
	public static boolean isAdFree() {
		return prefs.getBoolean(KEY_AD_FREE, false);
	}

	public static void setAdFree(boolean adFree) {
		prefs.edit().putBoolean(KEY_AD_FREE, adFree).commit();
	}

	public static void dispose() {
		prefs = null;
	}
}
