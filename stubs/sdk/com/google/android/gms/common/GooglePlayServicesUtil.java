// Stand-in for Google Play services' GooglePlayServicesUtil: not the real library; it only lets the game's code run and logs what it would show.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode)
	{
		Log.i("GooglePlayServicesUtil", "would show the error dialog for " + errorCode);
		return false;
	}
}
