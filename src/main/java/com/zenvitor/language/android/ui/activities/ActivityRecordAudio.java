/*
 * Hosts the audio recording screens, switched through RecordAudioMainFragmentFactory. On a fresh
 * start, handleFragmentIntent opens the tab named in the intent, falling back to
 * "tabFragmentRecordAudioMain" when it declines; after recreation the intent is not applied again.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.RecordAudioMainFragmentFactory;

public class ActivityRecordAudio extends HPActivityBase {

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return createRecordFragment();
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        setContentView(R.layout.activity_recordaudio);
        if (savedInstanceState == null) {
            if (!handleFragmentIntent(getIntent()))
                navigateToTag("tabFragmentRecordAudioMain");
        }
    }

    /**
     * Overriding this changes the factory that ensureInitialized returns.
     */
    protected RecordAudioMainFragmentFactory createRecordFragment() {
        return new RecordAudioMainFragmentFactory(getSupportFragmentManager());
    }

    /**
     * Targets "tabFragmentRecordAudio", with the file name under "h" and the style id under "ss"
     * in the fragment bundle.
     */
    public static Intent createIntent(Activity activity, String fileName, int styleId) {
        Intent intent = new Intent(activity, ActivityRecordAudio.class);
        Bundle bundle = FragmentArgs.putIntentFragment(intent, "tabFragmentRecordAudio");
        bundle.putString("h", fileName);
        bundle.putInt("ss", styleId);
        return intent;
    }
}
