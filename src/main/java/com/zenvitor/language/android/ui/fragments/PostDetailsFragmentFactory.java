/*
 * Provides the post details page: "postDetails" yields a FragmentPostDetails carrying the given
 * arguments, any other tag returns null, and a null tag throws at the switch.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class PostDetailsFragmentFactory extends FragmentSwitcher
{
	public PostDetailsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "postDetails":
        	fragment = new FragmentPostDetails();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}	
}
