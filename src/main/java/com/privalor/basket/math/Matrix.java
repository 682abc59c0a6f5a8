package com.privalor.basket.math;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 4x4 float matrix, column-major as GL reads it. The push operations multiply on the right
 * (M = M·X), so the last one pushed acts first on a vertex. Angles are in degrees.
 */
public class Matrix {
	public static final Matrix IdentityMatrix = new Matrix();

	final float[] m = new float[16];
	private final FloatBuffer buffer = ByteBuffer.allocateDirect(16 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();

	public Matrix() {
		loadIdentity();
	}

	public void loadIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = 0;
		m[0] = m[5] = m[10] = m[15] = 1;
	}

	public void copyTo(Matrix dst) {
		System.arraycopy(m, 0, dst.m, 0, 16);
	}

	/**
	 * The 16 values at position 0, column-major.
	 */
	public FloatBuffer getBuffer() {
		for (int i = 0; i < 16; i++)
			buffer.put(i, m[i]);
		return buffer;
	}

	/**
	 * Replaces this with a projection that maps (cx, cy) to the centre of the screen and a w by h
	 * area to the whole screen, with y growing down. z is squeezed by 1/1000.
	 */
	public void loadOrtho2D(float cx, float cy, float w, float h) {
		loadIdentity();
		m[0] = 2 / w;
		m[5] = -2 / h;
		m[10] = -0.001f;
		m[12] = -cx * 2 / w;
		m[13] = cy * 2 / h;
	}

	public void pushTranslate2D(float x, float y) {
		for (int r = 0; r < 4; r++)
			m[12 + r] += m[r] * x + m[4 + r] * y;
	}

	public void pushScale2D(float sx, float sy) {
		for (int r = 0; r < 4; r++) {
			m[r] *= sx;
			m[4 + r] *= sy;
		}
	}

	/**
	 * Local +x goes to (cos, -sin): counter-clockwise on the y-down screen.
	 */
	public void pushRotation2D(float degree) {
		float c = MathUtil.cos(degree), s = MathUtil.sin(degree);
		for (int r = 0; r < 4; r++) {
			float x = m[r], y = m[4 + r];
			m[r] = c * x - s * y;
			m[4 + r] = s * x + c * y;
		}
	}

	/**
	 * this = this · o
	 */
	public void multiWith(Matrix o) {
		float[] a = m.clone();
		for (int c = 0; c < 4; c++)
			for (int r = 0; r < 4; r++)
				m[c * 4 + r] = a[r] * o.m[c * 4] + a[4 + r] * o.m[c * 4 + 1]
						+ a[8 + r] * o.m[c * 4 + 2] + a[12 + r] * o.m[c * 4 + 3];
	}
}
