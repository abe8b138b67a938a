/*
 * Creates the profile tab pages for feed, language pals, followers and following, each carrying
 * the caller's arguments, and returns null for any other tag.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class ProfileTabsFragmentFactory extends FragmentSwitcher
{
	public ProfileTabsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "tabFreed":
        	fragment = new FragmentProfileFeed();
            break;
        case "tabLanguagePals":
        	fragment = new FragmentLanguagePals();
            break;
        // Followers and following build the same FragmentFollows; since the tag is not handed
        // over, only args can tell the two tabs apart.
        case "tabFollowers":
        	fragment = new FragmentFollows();
            break;
        case "tabFollowing":
        	fragment = new FragmentFollows();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}

}
