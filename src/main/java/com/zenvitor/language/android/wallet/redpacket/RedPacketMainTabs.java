/*
 * Builds the activity's single top-level fragment by tag and hands it the arguments as given.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;

class RedPacketMainTabs extends FragmentSwitcher {

    RedPacketMainTabs(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase tabFragment = null;

        // Only "tab_fragment_main" gives a fragment. Any other tag returns null and no arguments
        // are set.
        switch (tag) {
            case "tab_fragment_main":
                tabFragment = new FragmentWalletRedPacketMain();
                break;
        }
        if(tabFragment != null)
            tabFragment.setArguments(args);
        return tabFragment;
    }

}
