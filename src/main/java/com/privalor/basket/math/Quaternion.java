package com.privalor.basket.math;

/**
 * Rotation quaternion c + xi + yj + zk; a vector v turns into q v q*.
 */
public class Quaternion {
	public float c = 1, x, y, z;

	public void copyFrom(Quaternion q) {
		c = q.c;
		x = q.x;
		y = q.y;
		z = q.z;
	}

	/**
	 * out may be this.
	 */
	public void getConjugate(Quaternion out) {
		out.c = c;
		out.x = -x;
		out.y = -y;
		out.z = -z;
	}

	/**
	 * this = this · q (Hamilton product)
	 */
	public void mulWith(Quaternion q) {
		float nc = c * q.c - x * q.x - y * q.y - z * q.z;
		float nx = c * q.x + x * q.c + y * q.z - z * q.y;
		float ny = c * q.y - x * q.z + y * q.c + z * q.x;
		float nz = c * q.z + x * q.y - y * q.x + z * q.c;
		c = nc;
		x = nx;
		y = ny;
		z = nz;
	}

	/**
	 * Writes the rotation as a 4x4 matrix (no translation).
	 */
	public void getMatrix(Matrix out) {
		float[] m = out.m;
		m[0] = 1 - 2 * (y * y + z * z);
		m[1] = 2 * (x * y + c * z);
		m[2] = 2 * (x * z - c * y);
		m[4] = 2 * (x * y - c * z);
		m[5] = 1 - 2 * (x * x + z * z);
		m[6] = 2 * (y * z + c * x);
		m[8] = 2 * (x * z + c * y);
		m[9] = 2 * (y * z - c * x);
		m[10] = 1 - 2 * (x * x + y * y);
		m[3] = m[7] = m[11] = m[12] = m[13] = m[14] = 0;
		m[15] = 1;
	}
}
