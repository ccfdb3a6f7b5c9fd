/*
 * Runs translationY and rotationY ObjectAnimators on a view, using the view's current height or a
 * fixed 90 degrees. Every public method goes through start, which sets duration and delay, adds
 * the caller's listener and starts the animator at once. A flip is made by calling an out method
 * on one view and the matching in method on the other view with the same duration.
 */
package com.solrorex.twente_enschede_base.utils;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Slide and flip animations. The listener gets the animator's start and end; making the view
 * visible or hiding it is left to the listener.
 */
public class AnimationHelper {

	/**
	 * Slides the view up from below its own bottom edge into place.
	 */
	public static void slideBottomIn(View view, int duration, Animator.AnimatorListener listener) {
		// The height is read now, so a view that has not been laid out yet has height 0 and does
		// not move.
		start(ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0), duration, 0, listener);
	}

	/**
	 * Slides the view down by its own height, out of sight.
	 */
	public static void slideBottomOut(View view, int duration, Animator.AnimatorListener listener) {
		start(ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight()), duration, 0, listener);
	}

	/**
	 * A flip is two halves: the out view turns edge-on in the first half of the duration, the in
	 * view turns back from edge-on in the second half. Pair flipRightOut with flipLeftIn, and
	 * flipLeftOut with flipRightIn, so both halves turn the same way.
	 */
	public static void flipRightOut(View view, int duration, Animator.AnimatorListener listener) {
		flipOut(view, 90, duration, listener);
	}

	public static void flipRightIn(View view, int duration, Animator.AnimatorListener listener) {
		flipIn(view, 90, duration, listener);
	}

	public static void flipLeftOut(View view, int duration, Animator.AnimatorListener listener) {
		flipOut(view, -90, duration, listener);
	}

	public static void flipLeftIn(View view, int duration, Animator.AnimatorListener listener) {
		flipIn(view, -90, duration, listener);
	}

	private static void flipOut(View view, float toDegrees, int duration, Animator.AnimatorListener listener) {
		// Uses half the duration with no delay, so for a duration of 600 the out view turns during
		// 0 to 300 ms.
		start(ObjectAnimator.ofFloat(view, "rotationY", 0, toDegrees), duration / 2, 0, listener);
	}

	private static void flipIn(View view, float fromDegrees, int duration, Animator.AnimatorListener listener) {
		// Edge-on until the second half starts.
		ViewHelper.setRotationY(view, fromDegrees);
		// Uses the same half, delayed by half, so for 600 the in view turns during 300 to 600 ms.
		// An odd duration loses a millisecond to integer division.
		start(ObjectAnimator.ofFloat(view, "rotationY", fromDegrees, 0), duration / 2, duration / 2, listener);
	}

	private static void start(ObjectAnimator animator, int duration, int startDelay, Animator.AnimatorListener listener) {
		animator.setDuration(duration);
		animator.setStartDelay(startDelay);
		// A new animator is made on every call, so the listener hears only this one animation.
		animator.addListener(listener);
		animator.start();
	}

}
