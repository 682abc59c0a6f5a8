package com.privalor.basket;

/**
 * Counts rendered frames and logic frames.
 */
public class FPSCounter {
	public static int frames;
	public static int loops;

	public static void onFrame() {
		frames++;
	}

	public static void onLoop() {
		loops++;
	}
}
