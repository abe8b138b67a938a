// Stand-in for the transition manager of the obfuscated transitions library com.c: a(root, t)
// animates the next layout change under root with t.
package com.c;

import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.ViewGroup;

public class k {
	public static void a(ViewGroup sceneRoot, Transition transition) {
		TransitionManager.beginDelayedTransition(sceneRoot, transition);
	}
}
