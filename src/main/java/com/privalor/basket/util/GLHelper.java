package com.privalor.basket.util;

import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;

/**
 * The GL of the current surface, for code that is not handed one. GL thread only.
 */
public class GLHelper {
	public static GLCommon gl;
	public static GL20 gl20;

	public static void setGL(GL10 gl10) {
		gl = gl10;
	}

	public static void setGL(GL20 gl) {
		GLHelper.gl = gl;
		gl20 = gl;
	}
}
