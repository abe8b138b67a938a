/*
 * Exercise version of the text creation fragment. It inflates the exercise text layout and
 * supplies a SpeakerSettingsView for the advanced options, and leaves all other behavior to
 * FragmentCreateText.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class FragmentCreateExerciseText extends FragmentCreateText {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_createexercisetext, container, false);
    }

    @Override
    AdvancedOptionsBase createTypeView(View fragment, ProfileSession profile) {
        return new SpeakerSettingsView(fragment, profile);
    }
}
