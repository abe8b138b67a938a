/*
 * Builds either the profile details page or the full-screen progress page from the exercise
 * package, chosen by tag. An unknown tag returns null, and the arguments are attached only to a
 * fragment that was built.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

import com.zenvitor.language.android.ui.grp_exercise_question.FragmentFullScreenProgress;

public class ProfileDetailsFragmentFactory extends FragmentSwitcher 
{
	public ProfileDetailsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) 
        {
            case "tabFragmentDetails":
                fragment = new FragmentProfileDetails();
                break;
            case "tabFragmentProgress":
                fragment = new FragmentFullScreenProgress();
                break;

        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
