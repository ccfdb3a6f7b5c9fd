package com.solrorex.stan.utils;

import com.nineoldandroids.animation.Animator;

/**
 * AnimatorListener whose methods do nothing, so subclasses override only what they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
