package com.privalor.basket.opengl;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The engine's renderer; GLSurfaceView calls the GL20 methods on a client version 2 context.
 */
public abstract class Renderer {
	protected abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

	protected abstract void onSurfaceChanged(GL10 gl, int width, int height);

	protected abstract void onDrawFrame(GL10 gl);

	protected abstract void onSurfaceCreated(GL20 gl, EGLConfig config);

	protected abstract void onSurfaceChanged(GL20 gl, int width, int height);

	protected abstract void onDrawFrame(GL20 gl);

	public abstract void onSurfaceLost();
}
