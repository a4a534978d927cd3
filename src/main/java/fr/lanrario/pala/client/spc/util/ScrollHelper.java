/*
 * Each wheel notch moves scrollStep by one, and each step is scrollStepSize units of offset.
 * update(), called each frame, sets calculatedScroll to the step's base offset plus an eased tween
 * from the previous step. setScrollStep() jumps without any tween.
 */
package fr.lanrario.pala.client.spc.util;

/**
 * Smooth list scrolling driven by wheel steps.
 */
public final class ScrollHelper {
	private final Animate animate = new Animate();
	private final float minScroll;
	private final float maxScroll;
	private final int scrollStepSize;
	private float scrollStep;
	private boolean direction = true; // true = up
	private float height;
	private float calculatedScroll;
	private boolean moving;

	public ScrollHelper(int minScroll, int maxScroll, int scrollStepSize, int speed) {
		this.minScroll = minScroll;
		this.maxScroll = maxScroll;
		this.scrollStepSize = scrollStepSize;
		this.animate.setEase(Easing.CUBIC_IN_OUT).setMin(0).setMax(scrollStepSize).setSpeed(speed);
		this.calculatedScroll = 0;
	}

	public void update() {
		final float base = this.scrollStep * this.scrollStepSize;
		if (!this.moving) {
			this.calculatedScroll = base;
			return;
		}

		this.animate.update();

		// For a step from 0 to 1 with size 20, the base is 20. A tween value of 0 gives 0, the old
		// offset, and a value of 20 gives 20.
		this.calculatedScroll = this.direction
			? base + this.animate.getValueF() - this.scrollStepSize
			: base - this.animate.getValueF() + this.scrollStepSize;

		// The animation is never reversed here, so it finishes when the eased value reaches
		// scrollStepSize.
		if (this.animate.hasFinished()) {
			this.moving = false;
		}
	}

	public void updateScroll(double wheel) {
		if (wheel > 0) {
			// Scrolling up is allowed only while the offset is below minScroll, so minScroll caps
			// the offset from above.
			if (this.scrollStep * this.scrollStepSize < this.minScroll) {
				this.scrollStep++;
				this.direction = true;
				this.animate.reset();
				this.moving = true;
			}
		} else if (wheel < 0) {
			// Scrolling down is allowed only while the offset plus the height from setHeight() is
			// still above maxScroll.
			if (this.scrollStep * this.scrollStepSize + this.height > this.maxScroll) {
				this.scrollStep--;
				this.direction = false;
				this.animate.reset();
				this.moving = true;
			}
		}
	}

	public void setScrollStep(float scrollStep) {
		this.scrollStep = scrollStep;
		this.moving = false;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getCalculatedScroll() {
		return this.calculatedScroll;
	}
}
