// Stand-in for the recolor transition of the obfuscated transitions library com.c: fades a
// TextView's text color, and a plain color background, from the old color to the new one.
package com.c;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class g extends Transition {
	private static final String TEXT_COLOR = "com.c.g:textColor";
	private static final String BACKGROUND = "com.c.g:background";

	@Override
	public void captureStartValues(TransitionValues values) {
		capture(values);
	}

	@Override
	public void captureEndValues(TransitionValues values) {
		capture(values);
	}

	private void capture(TransitionValues values) {
		if (values.view instanceof TextView)
			values.values.put(TEXT_COLOR, ((TextView) values.view).getCurrentTextColor());
		Drawable background = values.view.getBackground();
		if (background instanceof ColorDrawable)
			values.values.put(BACKGROUND, ((ColorDrawable) background).getColor());
	}

	@Override
	public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
		if (startValues == null || endValues == null)
			return null;
		View view = endValues.view;
		List<Animator> animators = new ArrayList<Animator>();
		Integer startText = (Integer) startValues.values.get(TEXT_COLOR);
		Integer endText = (Integer) endValues.values.get(TEXT_COLOR);
		if (startText != null && endText != null && !startText.equals(endText)) {
			((TextView) view).setTextColor(startText);
			animators.add(ObjectAnimator.ofObject(view, "textColor", new ArgbEvaluator(), startText, endText));
		}
		Integer startBg = (Integer) startValues.values.get(BACKGROUND);
		Integer endBg = (Integer) endValues.values.get(BACKGROUND);
		if (startBg != null && endBg != null && !startBg.equals(endBg)) {
			ColorDrawable background = (ColorDrawable) view.getBackground();
			background.setColor(startBg);
			animators.add(ObjectAnimator.ofObject(background, "color", new ArgbEvaluator(), startBg, endBg));
		}
		if (animators.isEmpty())
			return null;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		return set;
	}
}
