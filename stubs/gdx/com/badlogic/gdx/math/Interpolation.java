// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.math;

/** Maps progress 0..1 to an eased 0..1 (may overshoot). */
public abstract class Interpolation {
	public abstract float apply(float a);

	public float apply(float start, float end, float a) {
		return start + (end - start) * apply(a);
	}

	public static final Interpolation linear = new Interpolation() {
		public float apply(float a) {
			return a;
		}
	};

	/** Smooth step. */
	public static final Interpolation fade = new Interpolation() {
		public float apply(float a) {
			// Cubic smooth step; libGDX's fade is the quintic a*a*a*(a*(a*6-15)+10) clamped to
			// 0..1, which is flatter at the ends and steeper in the middle.
			return a * a * (3 - 2 * a);
		}
	};

	public static final Interpolation pow2 = new Interpolation() {
		public float apply(float a) {
			return a <= 0.5f ? 2 * a * a : 1 - 2 * (1 - a) * (1 - a);
		}
	};

	public static final Interpolation sine = new Interpolation() {
		public float apply(float a) {
			return (1 - MathUtils.cos(a * MathUtils.PI)) / 2;
		}
	};

	/** Drops to 1 and bounces a few times, each bounce lower. */
	public static final Interpolation bounceOut = new Interpolation() {
		public float apply(float a) {
			if (a < 1 / 2.75f) return 7.5625f * a * a;
			if (a < 2 / 2.75f) {
				a -= 1.5f / 2.75f;
				return 7.5625f * a * a + 0.75f;
			}
			if (a < 2.5f / 2.75f) {
				a -= 2.25f / 2.75f;
				return 7.5625f * a * a + 0.9375f;
			}
			a -= 2.625f / 2.75f;
			return 7.5625f * a * a + 0.984375f;
		}
	};

	public static final Elastic elasticOut = new Elastic(10, 6.5f);

	public static final Swing swing = new Swing(1.5f);
	public static final SwingIn swingIn = new SwingIn(2f);
	public static final SwingOut swingOut = new SwingOut(2f);
	/** Fork: a swing-out that overshoots further than swingOut. */
	public static final SwingOut swingOutX = new SwingOut(3f);

	/** Overshoots and settles with a damped oscillation. */
	public static class Elastic extends Interpolation {
		private final float decay;
		private final float turns;

		public Elastic(float decay, float turns) {
			this.decay = decay;
			this.turns = turns;
		}

		public float apply(float a) {
			if (a >= 1) return 1;
			return 1 - (float) Math.pow(2, -decay * a) * MathUtils.cos(a * turns * MathUtils.PI);
		}
	}

	/** Backs up a little first. */
	public static class SwingIn extends Interpolation {
		private final float scale;

		public SwingIn(float scale) {
			this.scale = scale;
		}

		public float apply(float a) {
			return a * a * ((scale + 1) * a - scale);
		}
	}

	/** Overshoots the end a little, then comes back. */
	public static class SwingOut extends Interpolation {
		private final float scale;

		public SwingOut(float scale) {
			this.scale = scale;
		}

		public float apply(float a) {
			a -= 1;
			return a * a * ((scale + 1) * a + scale) + 1;
		}
	}

	/** Swing in, then swing out. */
	public static class Swing extends Interpolation {
		private final SwingIn in;
		private final SwingOut out;

		public Swing(float scale) {
			in = new SwingIn(scale);
			out = new SwingOut(scale);
		}

		public float apply(float a) {
			if (a <= 0.5f) return in.apply(a * 2) / 2;
			return out.apply(a * 2 - 1) / 2 + 0.5f;
		}
	}
}
