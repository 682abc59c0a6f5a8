package com.privalor.basket.interfaces;

/**
 * A touch target. onMotionOver is the release of the pointer.
 */
public interface Motionable {
	public void onMotionBegin(int id, float x, float y);

	public void onMotionMove(int id, float x, float y);

	public void onMotionOver(int id, float x, float y);

	public void onMotionCancel(int id);

	public boolean isInside(float x, float y);
}
