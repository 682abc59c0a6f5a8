package com.privalor.basket;

import android.os.SystemClock;

/**
 * Clock of the last rendered frame and of the last logic frame, in milliseconds.
 */
public class Time {
	public static long frameTime;
	public static long loopTime;

	public static void update() {
		frameTime = SystemClock.uptimeMillis();
	}

	public static void updateLoop() {
		loopTime = SystemClock.uptimeMillis();
	}
}
