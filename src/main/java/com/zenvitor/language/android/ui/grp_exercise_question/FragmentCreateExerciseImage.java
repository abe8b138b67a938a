/*
 * Exercise version of the image creation fragment. It inflates the exercise image layout, supplies
 * a SpeakerSettingsView for the advanced options, and sets an exercise-specific notes hint after
 * the base class binds its views.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FragmentCreateExerciseImage extends FragmentCreateImage {
    @Override
    AdvancedOptionsBase createTypeView(View fragment, ProfileSession profile) {
        return new SpeakerSettingsView(fragment, profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_createexerciseimage, container, false);
    }

    @Override
    void bindViews(View fragment) {
        super.bindViews(fragment);
        // Runs after super.bindViews, and the hint replaces the notes hint of the input view it
        // returns.
        getInputView().setNotesHint(ProgramAccess.getStringById(R.string.provide_some_context_of_other_details_about_your_exercise));
    }
}
