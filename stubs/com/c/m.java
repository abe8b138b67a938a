// Stand-in for the transition set of an obfuscated transitions library (com.c, not served on Maven
// Central), built on the platform's android.transition: b(...) adds a transition, c(...) sets the
// duration.
package com.c;

import android.transition.Transition;
import android.transition.TransitionSet;

public class m extends TransitionSet {
	public m() {
		setOrdering(ORDERING_TOGETHER);
	}

	public m b(Transition transition) {
		addTransition(transition);
		return this;
	}

	public m c(long duration) {
		setDuration(duration);
		return this;
	}
}
