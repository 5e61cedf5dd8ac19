// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.math;

/** A 3D point or direction. */
public class Vector3 {
	/** Shared scratch vectors. */
	public static final Vector3 tmp = new Vector3();
	public static final Vector3 tmp2 = new Vector3();

	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3 cpy() {
		return new Vector3(x, y, z);
	}

	public Vector3 add(float dx, float dy, float dz) {
		return set(x + dx, y + dy, z + dz);
	}

	/** Multiplies by the matrix (w = 1, no divide). */
	public Vector3 mul(Matrix4 matrix) {
		float[] m = matrix.val;
		return set(m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13],
				m[2] * x + m[6] * y + m[10] * z + m[14]);
	}

	/** Multiplies by the matrix and divides by the resulting w. */
	public Vector3 prj(Matrix4 matrix) {
		float[] m = matrix.val;
		float w = m[3] * x + m[7] * y + m[11] * z + m[15];
		// A w of zero is treated as one; libGDX's prj divides by it anyway, giving infinities or
		// NaN.
		if (w == 0) w = 1;
		mul(matrix);
		return set(x / w, y / w, z / w);
	}

	public String toString() {
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
