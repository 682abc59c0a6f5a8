package com.privalor.basket.interfaces;

import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

/**
 * The screen shown while resources load: load once per surface, render every loading frame.
 */
public interface Loading {
	public void load(GL10 gl);

	public void load(GL20 gl);

	public void render(GL10 gl);

	public void render(GL20 gl);
}
