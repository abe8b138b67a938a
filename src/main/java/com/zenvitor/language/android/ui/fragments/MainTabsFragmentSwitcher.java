/*
 * Creates the five main tab fragments (find pal, free chats, new chats, favorites and trash) by
 * tag for FragmentSwitcher, which reuses an existing fragment with the same tag instead of calling
 * this method.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class MainTabsFragmentSwitcher extends FragmentSwitcher {

    public MainTabsFragmentSwitcher(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected FragmentTabsBase createFragment(String tag, Bundle args) {
        FragmentTabsBase fragment = null;
        switch (tag) {
            case "tabFindPal":
                fragment = new FragmentFindPal();
                break;
            case "tabFreeChats":
                fragment = new FragmentChats();
                break;
            case "tabNewChats":
                fragment = new FragmentChatsGroupNew();
                break;
            case "tabFavorites":
                fragment = new FragmentFavoriteFriends();
                break;
            case "tabTrash":
                fragment = new FragmentChatsGroupTrash();
                break;
        }

        // An unrecognized tag returns null, so switchTo makes no transaction and returns false.
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }
}
