/*
 * Produces the find-a-pal page for a FragmentSwitcher, but only for the tag "1"; every other tag
 * returns null, and a null tag throws NullPointerException at the switch.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class FindPalFragmentFactory extends FragmentSwitcher
{
	public FindPalFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) {
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "1":
        	fragment = new FragmentFindPal();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}	
}
