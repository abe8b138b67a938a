/*
 * Image question editor: it inflates the image question layout and uses SfsSettingsView for
 * advanced options, with picking, preview and upload coming from FragmentCreateImage.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class FragmentCreateQuestionImage extends FragmentCreateImage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_createquestionimage, container, false);
    }

    @Override
    void bindViews(View view){
        // Adds nothing beyond the parent's view binding.
        super.bindViews(view);
    }

    @Override
    AdvancedOptionsBase createTypeView(View view, ProfileSession profile10) {
        return new SfsSettingsView(view, profile10);
    }
}
