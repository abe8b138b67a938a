/*
 * Creates the about and license agreement fragments by tag for FragmentSwitcher, attaching the
 * given arguments; any other tag yields null and the switch fails.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class SettingsFragmentSwitcher extends FragmentSwitcher {

    /**
     * Package-private, so only code in this package can build it.
     */
    SettingsFragmentSwitcher(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase fragment = null;
        switch (tag) {
            case "about":
                fragment = new FragmentSettingsAboutApp();
                break;
            case "license_agreement":
                fragment = new FragmentLicenseAgree();
                break;
        }

        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }
}
