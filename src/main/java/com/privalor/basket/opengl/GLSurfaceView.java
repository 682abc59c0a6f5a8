package com.privalor.basket.opengl;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Hands the engine's Renderer a GL20 on every callback. Only ES 2 contexts are made here
 * (GameEngine asks for client version 2); there is no GL10 implementation.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public GLSurfaceView(Context context) {
		super(context);
	}

	// Inside this class the simple name Renderer means android's GLSurfaceView.Renderer.
	public void setRenderer(final com.privalor.basket.opengl.Renderer renderer) {
		final GL20 gl = new AndroidGL20();
		super.setRenderer(new android.opengl.GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 unused, EGLConfig config) {
				renderer.onSurfaceCreated(gl, config);
			}

			@Override
			public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 unused, int width, int height) {
				renderer.onSurfaceChanged(gl, width, height);
			}

			@Override
			public void onDrawFrame(javax.microedition.khronos.opengles.GL10 unused) {
				renderer.onDrawFrame(gl);
			}
		});
	}
}
