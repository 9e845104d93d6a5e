package com.ixtanex.hz.selfportrait.editor;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Moves a matrix to a target over a short animation, reporting each step.
 */
public class ScaleController {
	public interface ScaleListener {
		void onMatrixChanged(Matrix m);
	}

	private ValueAnimator animator = null;

	public boolean isAnimating() {
		return animator != null && animator.isRunning();
	}

	/** Changes current itself, step by step, until it equals target. */
	public void animate(final Matrix current, Matrix target, final ScaleListener l) {
		if (animator != null)
			animator.cancel();
		final float[] from = new float[9], to = new float[9], step = new float[9];
		current.getValues(from);
		target.getValues(to);
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				for (int i = 0; i < 9; i++)
					step[i] = from[i] + (to[i] - from[i]) * t;
				current.setValues(step);
				l.onMatrixChanged(current);
			}
		});
		animator.start();
	}
}
