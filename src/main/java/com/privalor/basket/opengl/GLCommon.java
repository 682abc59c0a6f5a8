/*
 * Declares what both GL versions share: enum values, viewport, scissor, clearing, capability
 * toggles, blending, drawing and texture-object calls, plus one helper that writes a rectangle's
 * vertices. Code that holds only a GLCommon can test glVersion() and cast to GL20, as
 * SpriteShaderProgram.load does.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * What GL10 and GL20 share. glVersion() is 0x00020000 or more for a GL20.
 */
public interface GLCommon {
	/**
	 * Data types for pointer and element-index calls.
	 */
	public static final int GL_FLOAT = 0x1406;
	public static final int GL_UNSIGNED_BYTE = 0x1401;
	public static final int GL_UNSIGNED_SHORT = 0x1403;
	/**
	 * Primitive mode for glDrawArrays; StaticImageParticle draws each particle as a 4-vertex strip
	 * of this mode.
	 */
	public static final int GL_TRIANGLE_STRIP = 5;
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_CULL_FACE = 0x0B44;
	public static final int GL_SCISSOR_TEST = 0x0C11;
	/**
	 * GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend pair that suits premultiplied colour such as
	 * SpriteBase's.
	 */
	public static final int GL_ONE = 1;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	/**
	 * Texture unit 0, the unit SpriteShaderProgram binds sprite textures to.
	 */
	public static final int GL_TEXTURE0 = 0x84C0;
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
	public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
	public static final int GL_TEXTURE_WRAP_S = 0x2802;
	public static final int GL_TEXTURE_WRAP_T = 0x2803;
	public static final int GL_CLAMP_TO_EDGE = 0x812F;
	public static final int GL_NEAREST = 0x2600;
	public static final int GL_LINEAR = 0x2601;

	public int glVersion();

	public void glViewport(int x, int y, int width, int height);

	public void glScissor(int x, int y, int width, int height);

	public void glClearColor(float red, float green, float blue, float alpha);

	public void glClear(int mask);

	public void glEnable(int cap);

	public void glDisable(int cap);

	public void glBlendFunc(int sfactor, int dfactor);

	public void glDrawArrays(int mode, int first, int count);

	public void glDrawElements(int mode, int count, int type, Buffer indices);

	/**
	 * offset is the index in textures where the n names start.
	 */
	public void glGenTextures(int n, int[] textures, int offset);

	public void glBindTexture(int target, int texture);

	public void glTexParameterf(int target, int pname, float param);

	public void glDeleteTextures(int n, int[] textures, int offset);

	/**
	 * Writes the rect (x, y, width, height) as 4 points in strip order at the start of b.
	 */
	public void bglWriteRect2DPoint(ByteBuffer b, float x, float y, float width, float height);
}
