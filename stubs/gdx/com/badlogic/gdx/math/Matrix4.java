// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.math;

import java.util.Arrays;

/** A 4x4 matrix, column-major in val (val[12], val[13], val[14] hold the translation). translate/scale/rotate multiply on the right. */
public class Matrix4 {
	public static final int M00 = 0, M10 = 1, M20 = 2, M30 = 3, M01 = 4, M11 = 5, M21 = 6, M31 = 7;
	public static final int M02 = 8, M12 = 9, M22 = 10, M32 = 11, M03 = 12, M13 = 13, M23 = 14, M33 = 15;

	public final float[] val = new float[16];
	private final float[] tmp = new float[16];

	public Matrix4() {
		idt();
	}

	public Matrix4(Matrix4 matrix) {
		set(matrix);
	}

	public Matrix4 idt() {
		Arrays.fill(val, 0);
		val[M00] = val[M11] = val[M22] = val[M33] = 1;
		return this;
	}

	public Matrix4 set(Matrix4 matrix) {
		return set(matrix.val);
	}

	public Matrix4 set(float[] values) {
		System.arraycopy(values, 0, val, 0, 16);
		return this;
	}

	public Matrix4 cpy() {
		return new Matrix4(this);
	}

	public float[] getValues() {
		return val;
	}

	/** this = this * matrix. */
	public Matrix4 mul(Matrix4 matrix) {
		mul(val, matrix.val, tmp);
		System.arraycopy(tmp, 0, val, 0, 16);
		return this;
	}

	/** out = a * b (all column-major; out must differ from a and b). */
	private static void mul(float[] a, float[] b, float[] out) {
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0;
				for (int k = 0; k < 4; k++)
					sum += a[k * 4 + row] * b[col * 4 + k];
				out[col * 4 + row] = sum;
			}
		}
	}

	public Matrix4 setToTranslation(float x, float y, float z) {
		idt();
		val[M03] = x;
		val[M13] = y;
		val[M23] = z;
		return this;
	}

	public Matrix4 setToScaling(float x, float y, float z) {
		idt();
		val[M00] = x;
		val[M11] = y;
		val[M22] = z;
		return this;
	}

	/** Rotation of degrees (counter-clockwise) about the axis. */
	public Matrix4 setToRotation(float axis_x, float axis_y, float axis_z, float degrees) {
		idt();
		float len = (float) Math.sqrt(axis_x * axis_x + axis_y * axis_y + axis_z * axis_z);
		if (len == 0 || degrees == 0) return this;
		float x = axis_x / len, y = axis_y / len, z = axis_z / len;
		float rad = degrees * MathUtils.degreesToRadians;
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		val[M00] = t * x * x + c;
		val[M01] = t * x * y - s * z;
		val[M02] = t * x * z + s * y;
		val[M10] = t * x * y + s * z;
		val[M11] = t * y * y + c;
		val[M12] = t * y * z - s * x;
		val[M20] = t * x * z - s * y;
		val[M21] = t * y * z + s * x;
		val[M22] = t * z * z + c;
		return this;
	}

	public Matrix4 translate(float x, float y, float z) {
		return mul(new Matrix4().setToTranslation(x, y, z));
	}

	public Matrix4 scale(float x, float y, float z) {
		return mul(new Matrix4().setToScaling(x, y, z));
	}

	public Matrix4 rotate(float axis_x, float axis_y, float axis_z, float degrees) {
		return mul(new Matrix4().setToRotation(axis_x, axis_y, axis_z, degrees));
	}

	/** Orthographic projection of the box onto -1..1. */
	public Matrix4 setToOrtho(float left, float right, float bottom, float top, float near, float far) {
		idt();
		val[M00] = 2 / (right - left);
		val[M11] = 2 / (top - bottom);
		val[M22] = -2 / (far - near);
		val[M03] = -(right + left) / (right - left);
		val[M13] = -(top + bottom) / (top - bottom);
		val[M23] = -(far + near) / (far - near);
		return this;
	}

	public Matrix4 setToOrtho2D(float x, float y, float width, float height) {
		return setToOrtho(x, x + width, y, y + height, 0, 1);
	}

	/** Inverts in place (Gauss-Jordan); a singular matrix throws. */
	public Matrix4 inv() {
		double[][] a = new double[4][8];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++)
				a[r][c] = val[c * 4 + r];
			a[r][4 + r] = 1;
		}
		for (int c = 0; c < 4; c++) {
			int pivot = c;
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) pivot = r;
			// Any pivot under 1e-12 is refused, and the work is done in doubles; libGDX's inv uses
			// float and throws only when the determinant is exactly zero, so nearly singular
			// matrices that it inverts are refused here.
			if (Math.abs(a[pivot][c]) < 1e-12) throw new RuntimeException("non-invertible matrix");
			double[] swap = a[c];
			a[c] = a[pivot];
			a[pivot] = swap;
			double p = a[c][c];
			for (int k = 0; k < 8; k++)
				a[c][k] /= p;
			for (int r = 0; r < 4; r++) {
				if (r == c) continue;
				double f = a[r][c];
				if (f == 0) continue;
				for (int k = 0; k < 8; k++)
					a[r][k] -= f * a[c][k];
			}
		}
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				val[c * 4 + r] = (float) a[r][4 + c];
		return this;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < 4; r++)
			sb.append('[').append(val[r]).append('|').append(val[4 + r]).append('|').append(val[8 + r]).append('|')
					.append(val[12 + r]).append("]\n");
		return sb.toString();
	}
}
