/*
 * Adds to GLCommon the fixed-function calls: current colour, face culling, client-state arrays,
 * matrix loading, vertex, texture-coordinate and normal pointers, and a light parameter setter.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * The fixed-function calls the engine compiles against. The …V variants start byteOffset bytes
 * into the buffer.
 */
public interface GL10 extends GLCommon {
	/**
	 * Array names passed to glEnableClientState and glDisableClientState.
	 */
	public static final int GL_VERTEX_ARRAY = 0x8074;
	public static final int GL_COLOR_ARRAY = 0x8076;
	public static final int GL_TEXTURE_COORD_ARRAY = 0x8078;
	/**
	 * GL_LIGHT0 and GL_POSITION are the light and parameter arguments for glLightf4.
	 */
	public static final int GL_LIGHT0 = 0x4000;
	public static final int GL_POSITION = 0x1203;

	public void glColor4f(float red, float green, float blue, float alpha);

	public void glCullFace(int mode);

	public void glFrontFace(int mode);

	public void glEnableClientState(int array);

	public void glDisableClientState(int array);

	/**
	 * Takes 16 floats in column-major order, as Matrix.getBuffer provides them.
	 */
	public void glLoadMatrixf(FloatBuffer m);

	public void glVertexPointer(int size, int type, int stride, Buffer pointer);

	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer);

	public void glNormalPointer(int type, int stride, Buffer pointer);

	public void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	public void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	public void glLightf4(int light, int pname, float a, float b, float c, float d);
}
