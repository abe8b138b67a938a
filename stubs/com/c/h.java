// Stand-in for the rotation transition of the obfuscated transitions library com.c: animates a
// view's rotation from its old to its new value.
package com.c;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

public class h extends Transition {
	private static final String ROTATION = "com.c.h:rotation";

	@Override
	public void captureStartValues(TransitionValues values) {
		values.values.put(ROTATION, values.view.getRotation());
	}

	@Override
	public void captureEndValues(TransitionValues values) {
		values.values.put(ROTATION, values.view.getRotation());
	}

	@Override
	public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
		if (startValues == null || endValues == null)
			return null;
		float start = (Float) startValues.values.get(ROTATION);
		float end = (Float) endValues.values.get(ROTATION);
		if (start == end)
			return null;
		View view = endValues.view;
		view.setRotation(start);
		return ObjectAnimator.ofFloat(view, View.ROTATION, start, end);
	}
}
