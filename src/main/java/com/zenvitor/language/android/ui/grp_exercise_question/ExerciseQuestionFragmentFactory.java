/*
 * Maps fragment tags to exercise-question fragments: the three sub-type tags each get a new
 * FragmentEQChooseSubType with the given arguments, and any other tag yields null.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;

public class ExerciseQuestionFragmentFactory extends FragmentSwitcher {
	public ExerciseQuestionFragmentFactory(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) {
		FragmentTabsBase fragment = null;
		// A String switch calls equals on the tag, so a null tag throws.
		switch (tag) {
			case "fragment_sub_type_audio":
			case "fragment_sub_type_img":
			case "fragment_sub_type_text":
				fragment = new FragmentEQChooseSubType();
				break;
		}

		if (fragment != null)
			fragment.setArguments(args);
		return fragment;
	}
}
