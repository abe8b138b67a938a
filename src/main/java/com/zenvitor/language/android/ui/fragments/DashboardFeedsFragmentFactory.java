/*
 * Builds the dashboard and feeds pages for a FragmentSwitcher by turning a tag into a new
 * FragmentTabsBase subclass that carries the given arguments; an unknown tag yields null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class DashboardFeedsFragmentFactory extends FragmentSwitcher
{

	/**
	 * Package-private, so only code in this package can create this factory.
	 */
	DashboardFeedsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "dashboard":
        	fragment = new FragmentEQDashboard();
            break;
        case "feeds":
        	fragment = new FragmentEQRootFeeds();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
