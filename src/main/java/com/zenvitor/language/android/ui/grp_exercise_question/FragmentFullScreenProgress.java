/*
 * Full-screen progress fragment that only inflates its layout and has no logic of its own.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class FragmentFullScreenProgress extends HPFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_screen_progress, container, false);
    }
}
