package com.privalor.basket.util;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Geometry buffers are direct ByteBuffers in native order. Offsets and counts are in floats; writes
 * are absolute, so positions stay at 0.
 */
public class Util {
	public static Context context;

	public static ByteBuffer createFloatBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
	}

	public static ByteBuffer createFloatBuffer(float[] data) {
		ByteBuffer b = createFloatBuffer(data.length);
		b.asFloatBuffer().put(data);
		return b;
	}

	public static ByteBuffer createShortBuffer(short[] data) {
		ByteBuffer b = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder());
		b.asShortBuffer().put(data);
		return b;
	}

	public static void copyFloatBuffer(ByteBuffer dst, int dstOffset, ByteBuffer src, int srcOffset, int count) {
		for (int i = 0; i < count; i++)
			dst.putFloat((dstOffset + i) * 4, src.getFloat((srcOffset + i) * 4));
	}

	/**
	 * Writes the corners (x,y), (x,y+h), (x+w,y), (x+w,y+h): one triangle-strip quad.
	 */
	public static void writeRect2D(ByteBuffer b, int offset, float x, float y, float w, float h) {
		int i = offset * 4;
		b.putFloat(i, x);
		b.putFloat(i + 4, y);
		b.putFloat(i + 8, x);
		b.putFloat(i + 12, y + h);
		b.putFloat(i + 16, x + w);
		b.putFloat(i + 20, y);
		b.putFloat(i + 24, x + w);
		b.putFloat(i + 28, y + h);
	}

	/**
	 * Byte indices for count quads of 4 vertices drawn as one triangle strip: each quad is
	 * v0 v0 v1 v2 v3 v3, the repeats making the joins degenerate.
	 */
	public static void writeRectsIndexBuffer(ByteBuffer b, int count) {
		for (int i = 0; i < count; i++) {
			int v = i * 4;
			b.put(i * 6, (byte) v);
			b.put(i * 6 + 1, (byte) v);
			b.put(i * 6 + 2, (byte) (v + 1));
			b.put(i * 6 + 3, (byte) (v + 2));
			b.put(i * 6 + 4, (byte) (v + 3));
			b.put(i * 6 + 5, (byte) (v + 3));
		}
	}
}
