/*
 * Builds the four status tabs that FragmentWalletRedPacketMain.routeByStatus opens by tag. Each
 * fragment gets the arguments exactly as passed, so the waiting and ordered tabs receive the
 * transfer, while the expired and refunded tabs receive null.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;

class RedPacketTabs extends FragmentSwitcher {

    RedPacketTabs(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase tabFragment = null;

        // An unknown tag leaves tabFragment null, so null is returned and no arguments are set.
        switch (tag) {
            case "tab_fragment_waiting":
                tabFragment = new FragmentWalletRedPacketWaitingPreview();
                break;
            case "tab_fragment_ordered":
                tabFragment = new FragmentWalletRedPacketOrderPreview();
                break;
            case "tab_fragment_refunded":
                tabFragment = new FragmentWalletRedPacketRefundedPreview();
                break;
            case "tab_fragment_expired":
                tabFragment = new FragmentWalletRedPacketExpiredPreview();
                break;
        }
        if(tabFragment != null)
            tabFragment.setArguments(args);
        return tabFragment;
    }

}
