/*
 * Creates the exercise and question authoring pages for a FragmentSwitcher and records which page
 * was showing. createFragment maps seven tags to a type chooser plus text, image and audio
 * variants of exercise and question creation, each getting the caller's arguments. restoreState
 * reads the name stored under "primaryFragment" and hands it to the inherited restoreFragment, and
 * saveState fills a fresh Bundle through the inherited onSaveState.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

import com.zenvitor.language.android.ui.grp_exercise_question.FragmentCreateExerciseAudio;
import com.zenvitor.language.android.ui.grp_exercise_question.FragmentCreateExerciseImage;
import com.zenvitor.language.android.ui.grp_exercise_question.FragmentCreateExerciseText;
import com.zenvitor.language.android.ui.grp_exercise_question.FragmentCreateQuestionAudio;
import com.zenvitor.language.android.ui.grp_exercise_question.FragmentCreateQuestionImage;
import com.zenvitor.language.android.ui.grp_exercise_question.FragmentCreateQuestionText;
import com.zenvitor.language.android.ui.grp_exercise_question.FragmentEQChooseType;

public class ExerciseCreationFragmentFactory extends FragmentSwitcher
{
	
	public ExerciseCreationFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		// Stays null for an unrecognised tag, so setArguments is skipped and the caller gets null;
		// a null tag throws NullPointerException at the switch.
		FragmentTabsBase fragment = null;
        switch (tag) {
		case "fragment_choose_type":
			fragment = new FragmentEQChooseType();
			break;
		case "fragment_create_ex_text":
			fragment = new FragmentCreateExerciseText();
			break;
		case "fragment_create_q_text":
			fragment = new FragmentCreateQuestionText();
			break;
		case "fragment_create_ex_img":
			fragment = new FragmentCreateExerciseImage();
			break;
		case "fragment_create_q_img":
			fragment = new FragmentCreateQuestionImage();
			break;
		case "fragment_create_ex_audio":
			fragment = new FragmentCreateExerciseAudio();
			break;
		case "fragment_create_q_audio":
			fragment = new FragmentCreateQuestionAudio();
			break;
		}
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}

	@Override
	public void restoreState(Bundle savedState) 
	{
		// Both early returns leave the current state as it is: with no bundle, or with a bundle
		// that has no "primaryFragment" entry, nothing is restored.
		if (savedState == null)
			return;
		
		String fname = savedState.getString("primaryFragment", null);
		if (fname == null)
			return;
		
		restoreFragment(fname);
	}

	@Override
	public Bundle saveState(ClassLoader loader) 
	{
		// The new Bundle uses the supplied class loader when its contents are later read back.
		Bundle state = new Bundle(loader);
        onSaveState(state);

        return state;
	}	
}
