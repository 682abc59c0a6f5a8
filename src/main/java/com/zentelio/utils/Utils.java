/*
 * Builds ButtonSprite instances for menus and turns foul reason codes into short display text. The
 * six-argument bt calls the three-argument one first, then sets the alpha and scale fields used
 * for touch feedback.
 */
package com.zentelio.utils;

import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureRegion;

public class Utils {
	public static ButtonSprite bt(TextureRegion region, int id, ButtonSprite.Handler handler) {
		ButtonSprite button = new ButtonSprite(region);
		button.id = id;
		button.handler = handler;
		return button;
	}

	public static ButtonSprite bt(TextureRegion region, int id, float insideAlpha, float insideScale,
			float captureScale, ButtonSprite.Handler handler) {
		ButtonSprite button = bt(region, id, handler);
		button.insideAlpha = insideAlpha;
		button.insideScale = insideScale;
		button.captureScale = captureScale;
		return button;
	}

	/**
	 * Any code other than the four Var foul reasons falls through to an empty string, so a caller
	 * always gets a non-null text to show.
	 */
	public static String getFouledReason(int reason) {
		switch (reason) {
		case Var.REASON_CUE_BALL:
			return "cue ball potted";
		case Var.REASON_NO_BALL_HITTED:
			return "no ball hit";
		case Var.REASON_NO_BALL_HIT_BLOCK:
			return "no ball hit a cushion";
		case Var.REASON_BREAKOFF:
			return "illegal break";
		}
		return "";
	}

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}
}
