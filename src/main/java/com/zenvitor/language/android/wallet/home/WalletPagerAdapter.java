/*
 * Creates the wallet tab fragments by tag for FragmentSwitcher, home or settings, and gives each
 * one the supplied Bundle as its arguments.
 */
package com.zenvitor.language.android.wallet.home;

import android.os.Bundle;

import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;

class WalletPagerAdapter extends FragmentSwitcher {

    public WalletPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle bundle) {
        FragmentTabsBase fragment = null;
        // An unknown tag returns null with no arguments set, and a null tag throws
        // NullPointerException at the switch.
        switch (tag) {
            case "tab_fragment_home":
                fragment = new FragmentWalletHome();
                break;
            case "tab_fragment_settings":
                fragment = new FragmentWalletSettings();
                break;
        }
        if (fragment != null)
            fragment.setArguments(bundle);
        return fragment;
    }
}
