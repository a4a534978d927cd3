/*
 * Holds a value that moves `time` toward `max`, or toward `min` when reversed, at `speed` units
 * per second of frame time, clamps it to [min, max] and maps it through `ease` into `value`.
 * Callers set it up with the chained setters, call reset() to restart, then call update() once per
 * frame and read getValueF() or getValueI().
 */
package fr.lanrario.pala.client.spc.util;

public final class Animate {
	private float value;
	private float min;
	private float max = 1;
	private float speed = 50;
	private float time;
	private boolean reversed;
	private Easing ease = Easing.LINEAR;
	/**
	 * -1 marks "no earlier frame", so the first update after construction or reset() advances by
	 * zero.
	 */
	private long lastNanos = -1;

	public void reset() {
		// Time restarts at min whichever way the animation runs.
		this.time = min;
		this.lastNanos = -1;
	}

	public Animate update() {
		final long now = System.nanoTime();
		// frame delta in milliseconds, capped at 100 ms so a delayed frame
		// cannot make the animation jump
		final float dt = this.lastNanos < 0 ? 0 : Math.min(100f, (now - this.lastNanos) / 1_000_000f);
		this.lastNanos = now;
		if (this.reversed) {
			if (this.time > this.min) {
				// dt ms × 0.001 × speed: a 16 ms frame at speed 50 moves time by 0.8.
				this.time -= dt * 0.001f * this.speed;
			}
		} else {
			if (this.time < this.max) {
				this.time += dt * 0.001f * this.speed;
			}
		}

		// A step can overshoot the bound, so time is clamped back into [min, max].
		this.time = Math.max(this.min, Math.min(this.max, this.time));

		final float easeVal = this.max == 0 ? 0 : this.ease.ease(this.time, this.min, this.max, this.max);
		// Caps any easing output above max.
		this.value = Math.min(easeVal, this.max);
		return this;
	}

	public boolean hasFinished() {
		// An exact float comparison, so it is true only once value sits exactly on the end bound.
		return this.reversed ? this.value == this.min : this.value == this.max;
	}

	public int getValueI() {
		return (int) this.value;
	}

	public float getValueF() {
		return this.value;
	}

	public float getMin() {
		return this.min;
	}

	public Animate setMin(final float min) {
		this.min = min;
		return this;
	}

	public float getMax() {
		return this.max;
	}

	public Animate setMax(final float max) {
		this.max = max;
		return this;
	}

	public Animate setSpeed(final float speed) {
		this.speed = speed;
		return this;
	}

	public boolean isReversed() {
		return this.reversed;
	}

	public Animate setReversed(final boolean reversed) {
		this.reversed = reversed;
		return this;
	}

	public Animate setEase(final Easing ease) {
		this.ease = ease;
		return this;
	}
}
