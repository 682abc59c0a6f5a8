// Stand-in for Google Play services' ConnectionResult: not the real library; it only lets the game's code run.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
