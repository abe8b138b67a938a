/*
 * Supplies FragmentSwitcher with new fragments for the archived chats, ignored chats and chat
 * settings tags, while the base class decides when to create, add, hide or show them.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class ChatsFragmentSwitcher extends FragmentSwitcher {
    ChatsFragmentSwitcher(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase fragment = null;
        switch (tag) {
            case "fragment_archived_chats":
                fragment = new FragmentChatsGroupArchived();
                break;
            case "fragment_archived_ignored":
                fragment = new FragmentChatsGroupIgnored();
                break;
            case "fragment_chat_settings":
                fragment = new FragmentSettingsChat();
                break;
        }
        // A tag outside the three cases yields null, which switchTo treats as a failed switch.
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }
}
