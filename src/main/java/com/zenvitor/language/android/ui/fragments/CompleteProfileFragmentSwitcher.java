/*
 * Builds the step fragments of the profile-completion flow on demand for FragmentSwitcher: gender,
 * nationality, languages and a final done step, each keyed by its tab tag.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class CompleteProfileFragmentSwitcher extends FragmentSwitcher {
    public CompleteProfileFragmentSwitcher(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase fragment = null;
        switch (tag) {
            case "tabFragmentGenderStep":
                fragment = new FragmentCompleteProfileGenderStep();
                break;
            case "tabFragmentNationalityStep":
                fragment = new FragmentCompleteProfileNationalityStep();
                break;
            case "tabFragmentAddLanguages":
                fragment = new FragmentCompleteProfileLanguagesStep();
                break;
            case "tabFragmentCompleteFullProfile":
                fragment = new FragmentCompleteProfileDone();
                break;
        }

        // args is never null here, since switchTo replaces a null bundle with an empty one before
        // calling createFragment; unknown tags return null and the switch fails.
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }
}
