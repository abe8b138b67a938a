/*
 * Returns a new FragmentFeed carrying the given arguments for every tag, so even a null or unknown
 * tag yields a fragment.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class FeedFragmentFactory extends FragmentSwitcher
{

	public FeedFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = new FragmentFeed();
        fragment.setArguments(args);
        return fragment;
	}	
}
