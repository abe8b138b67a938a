/*
 * Supplies the single developer-options page to a FragmentSwitcher: only the tag "fragmentDevMain"
 * produces a fragment, and any other tag returns null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class DevMainFragmentFactory extends FragmentSwitcher 
{
	public DevMainFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) {
		FragmentTabsBase fragment = null;
        // A null tag throws NullPointerException at this switch rather than returning null.
        switch (tag) {
        case "fragmentDevMain":
        	fragment = new FragmentDevOptionsMain();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
