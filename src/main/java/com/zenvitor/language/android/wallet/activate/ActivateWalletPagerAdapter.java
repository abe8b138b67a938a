/*
 * Builds the fragment for each step of the wallet activation flow when the FragmentSwitcher base
 * asks for one. It picks the class by an exact match on the string tag and hands the caller's
 * extras to that fragment as its arguments.
 */
package com.zenvitor.language.android.wallet.activate;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;

public class ActivateWalletPagerAdapter extends FragmentSwitcher {

    ActivateWalletPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected FragmentTabsBase createFragment(final String tag, final Bundle extras) {
        // Stays null for any tag not listed below, so setArguments is skipped and the base class
        // receives null.
        FragmentTabsBase fragment = null;
        switch (tag)
        {
            case "tab_fragment_welcome":
                fragment = new FragmentActivateWalletWelcome();
                break;
            case "tab_fragment_agreement":
                fragment = new FragmentActivateWalletAgreement();
                break;
            case "tab_fragment_enter_phone":
                fragment = new FragmentActivateWalletEnterPhone();
                break;
            case "tab_fragment_activation_progress":
                fragment = new FragmentActivateWalletProgress();
                break;
            case "tab_fragment_activation_result":
                fragment = new FragmentActivateWalletResult();
                break;
        }
        if (fragment != null)
            fragment.setArguments(extras);
        return fragment;
    }
}
