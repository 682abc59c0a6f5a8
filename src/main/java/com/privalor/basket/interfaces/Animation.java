package com.privalor.basket.interfaces;

/**
 * A shared animation; each user keeps its own state object.
 */
public interface Animation {
	public Object createState();

	public void restart(Object state);

	public boolean tickState(Object state, long elapsedTime);

	public boolean commitWith(Engine engine, Object state, Object snapshot);
}
