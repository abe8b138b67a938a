/*
 * Maps the three account settings tags to new fragments for FragmentSwitcher, which calls
 * createFragment only when no fragment with that tag is held or a recreation is forced.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class AccountFragmentSwitcher extends FragmentSwitcher {
    AccountFragmentSwitcher(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase fragment = null;
        switch (tag) {
            case "fragment_account_management":
                fragment = new FragmentSettingsAccountManagementNew();
                break;
            case "fragment_trust_and_confirmation":
                fragment = new FragmentSettingsTrustAndConfirmationNew();
                break;
            case "fragment_change_password":
                fragment = new FragmentSettingsChangePasswordNew();
                break;
        }

        // An unknown tag leaves fragment null, so switchTo commits no transaction and returns
        // false.
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }
}
