/*
 * Final step of completing a profile, offering two buttons: provide-now moves the host on through
 * onNext, and provide-later calls reload.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;

public class FragmentCompleteProfileDone extends AbstractFragmentCompleteProfile implements View.OnClickListener {
    private View provideNowButton;
    private View provideLaterButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_full_4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setupListeners, which sets listeners on the buttons it finds.
        initViews(view);
        setupListeners();
    }

    private void initViews(View view) {
        provideNowButton = view.findViewById(R.id.btnProvideNow);
        provideLaterButton = view.findViewById(R.id.btnProvideLater);
    }

    private void setupListeners() {
        provideNowButton.setOnClickListener(this);
        provideLaterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CompleteProfileHost listener = getCallbackHost();
        // Clicks are ignored while no CompleteProfileHost is available.
        if(listener == null)
            return;

        // Views other than the two buttons fall through the switch with no effect.
        switch (v.getId()){
            case R.id.btnProvideLater:
                listener.reload();
                break;
            case R.id.btnProvideNow:
                listener.onNext();
                break;
        }
    }
}
