/*
 * Builds the invite flow pages for a FragmentSwitcher: the two step tags share
 * FragmentInviteDashboardStep, "invite_find_pal" yields FragmentInviteFindPal, and an unknown tag
 * returns null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class InviteFragmentFactory extends FragmentSwitcher 
{
	public InviteFragmentFactory(FragmentManager fm) 
	{
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) 
        {
            // The tag is not passed to the fragment, so the first and second steps can differ only
            // through the args Bundle.
            case "invite_first_step":
            case "invite_second_step":
            	fragment = new FragmentInviteDashboardStep();
                break;
            case "invite_find_pal":
            	fragment = new FragmentInviteFindPal();
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
