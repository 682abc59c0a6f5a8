package com.privalor.basket.interfaces;

import android.view.KeyEvent;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

/**
 * tick and commit run on the logic thread, render on the GL thread with the data commit queued.
 */
public interface Drawable {
	public void tick(long dt);

	public void commit(Engine engine, RenderQueueManager manager);

	public void render(GL10 gl, Object data);

	public void render(GL20 gl, Object data);

	public void releaseData(Object data);

	public boolean onKeyEvent(int key, KeyEvent event);

	public boolean onTouchDown(int event);
}
