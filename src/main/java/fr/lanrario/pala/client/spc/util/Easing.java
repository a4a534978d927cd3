package fr.lanrario.pala.client.spc.util;

/**
 * Penner easing curves: {@code t} is the elapsed time, {@code b} the start value, {@code c} the
 * change and {@code d} the duration.
 */
public enum Easing {
	LINEAR {
		@Override
		public float ease(float t, float b, float c, float d) {
			return c * t / d + b;
		}
	},
	CUBIC_IN {
		@Override
		public float ease(float t, float b, float c, float d) {
			t /= d;
			return c * t * t * t + b;
		}
	},
	CUBIC_OUT {
		@Override
		public float ease(float t, float b, float c, float d) {
			t = t / d - 1;
			return c * (t * t * t + 1) + b;
		}
	},
	CUBIC_IN_OUT {
		@Override
		public float ease(float t, float b, float c, float d) {
			// Accelerates over the first half of d, then decelerates over the second.
			t /= d / 2;
			if (t < 1) {
				return c / 2 * t * t * t + b;
			}
			t -= 2;
			return c / 2 * (t * t * t + 2) + b;
		}
	};

	public abstract float ease(float t, float b, float c, float d);
}
