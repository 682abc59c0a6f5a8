package com.privalor.basket.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.junit.Test;

public class MatrixTest {
	private static final float E = 1e-5f;

	/** Applies the column-major buffer GL gets to the point (x, y, 0, 1). */
	private static void assertMaps(Matrix m, float x, float y, float ex, float ey) {
		FloatBuffer b = m.getBuffer();
		assertEquals(ex, b.get(0) * x + b.get(4) * y + b.get(12), E);
		assertEquals(ey, b.get(1) * x + b.get(5) * y + b.get(13), E);
	}

	@Test
	public void orthoCentresAndFlipsY() {
		Matrix m = new Matrix();
		m.loadOrtho2D(10, 20, 200, 100);
		assertMaps(m, 10, 20, 0, 0);
		assertMaps(m, 110, 20, 1, 0);
		// y grows down on the layer, up in GL
		assertMaps(m, 10, 70, 0, -1);
		assertMaps(m, -90, -30, -1, 1);
		assertTrue(m.getBuffer().isDirect());
		assertEquals(ByteOrder.nativeOrder(), m.getBuffer().order());
	}

	@Test
	public void pushesMultiplyOnTheRight() {
		Matrix m = new Matrix();
		m.pushTranslate2D(5, 7);
		m.pushScale2D(2, 3);
		assertMaps(m, 1, 1, 7, 10);

		Matrix n = new Matrix();
		n.pushScale2D(2, 3);
		n.pushTranslate2D(5, 7);
		assertMaps(n, 1, 1, 12, 24);

		Matrix c = new Matrix();
		m.copyTo(c);
		m.loadIdentity();
		assertMaps(c, 1, 1, 7, 10);
		assertMaps(m, 1, 1, 1, 1);
	}

	@Test
	public void rotationTurnsXTowardsNegativeY() {
		Matrix m = new Matrix();
		m.pushRotation2D(90);
		assertMaps(m, 1, 0, 0, -1);
		assertMaps(m, 0, 1, 1, 0);

		// sprite order T·R·S: a 10x4 quad's right edge centre ends up above (x, y)
		Matrix s = new Matrix();
		s.pushTranslate2D(100, 50);
		s.pushRotation2D(90);
		s.pushScale2D(10, 4);
		assertMaps(s, 0.5f, 0, 100, 45);

		// PoolStick: rotation 180 - aim sends the stick opposite the aim (cos aim, sin aim)
		Matrix p = new Matrix();
		p.pushRotation2D(180 - 30);
		assertMaps(p, 1, 0, -MathUtil.cos(30), -MathUtil.sin(30));
	}

	@Test
	public void multiWithAndQuaternionMatrix() {
		Quaternion q = new Quaternion();
		q.c = MathUtil.cos(45);
		q.z = MathUtil.sin(45);
		Matrix r = new Matrix();
		q.getMatrix(r);
		FloatBuffer b = r.getBuffer();
		// 90 degrees about z: x -> y, y -> -x, z stays
		assertEquals(0, b.get(0), E);
		assertEquals(1, b.get(1), E);
		assertEquals(-1, b.get(4), E);
		assertEquals(0, b.get(5), E);
		assertEquals(1, b.get(10), E);

		// twice is 180 degrees; the conjugate undoes it
		Quaternion q2 = new Quaternion();
		q2.copyFrom(q);
		q2.mulWith(q);
		q2.getMatrix(r);
		assertMaps(r, 1, 0, -1, 0);
		q.getConjugate(q);
		q2.mulWith(q);
		q2.getMatrix(r);
		assertMaps(r, 1, 0, 0, 1);

		Matrix m = new Matrix();
		m.pushTranslate2D(3, 4);
		m.multiWith(r);
		assertMaps(m, 1, 0, 3, 5);
	}
}
