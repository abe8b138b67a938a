/*
 * Maps a tab tag to a new fragment for FragmentSwitcher: the chat transfer, transfer and transfer
 * confirm tags each create their own fragment type, and the given args become its arguments. An
 * unknown tag yields null, and no arguments are set.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.os.Bundle;

import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;

class TransferTabsAdapter extends FragmentSwitcher {
    TransferTabsAdapter(android.support.v4.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase fragment = null;
        switch (tag) {
            case "tab_fragment_chat_transfer":
                fragment = new FragmentChatWalletTransfer();
                break;
            case "tab_fragment_transfer":
                fragment = new FragmentWalletTransfer();
                break;
            case "tab_fragment_transfer_confirm":
                fragment = new FragmentWalletTransferConfirm();
                break;
        }
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }
}
