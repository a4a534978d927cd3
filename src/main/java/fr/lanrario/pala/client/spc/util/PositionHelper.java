/*
 * The caller stores the old position with pre() and the new one with post(), then calls update()
 * each frame. When the two differ, the animation restarts from 0 toward the size of the jump, and
 * smooth() shifts a drawn position by that progress.
 */
package fr.lanrario.pala.client.spc.util;

/**
 * Smooth "slide" offset whenever an element jumps from {@link #pre} to
 * {@link #post}.
 */
public final class PositionHelper {
	private final Animate animate = new Animate();
	private float difference;
	private boolean direction;
	private float pre;
	private float post;

	public PositionHelper(int speed) {
		this.animate.setEase(Easing.CUBIC_OUT).setMin(0).setSpeed(speed);
	}

	public void pre(float pos) {
		this.pre = pos;
	}

	public void post(float pos) {
		this.post = pos;
	}

	public void update() {
		if (this.post != this.pre) {
			// With pre 10 and post 30, difference is 20, max is 20 and direction is false, so
			// smooth(30) goes from 10 up toward 30.
			this.difference = this.post - this.pre;
			if (difference > 0) {
				this.direction = false;
				this.animate.setMax(this.difference);
			} else {
				this.direction = true;
				this.animate.setMax(-this.difference);
			}
			this.animate.reset();
		}

		this.animate.update();
	}

	public float smooth(float pos) {
		// getValueI() truncates, so the offset moves in whole units.
		return this.direction ? pos - this.difference - this.animate.getValueI() : pos - this.difference + this.animate.getValueI();

	}
}
