/*
 * Creates the main tab pages and saves and restores which one was active. The student and teacher
 * tabs both use FragmentDashboardBase and differ only by the "Role" string written into args
 * before setArguments, while the chat and settings tabs get their own classes. restoreState and
 * saveState work as a pair around the "primaryFragment" entry, the inherited restoreFragment and
 * onSaveState.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

import com.zenvitor.moment.UserRole;

public class MainTabsFragmentFactory extends FragmentSwitcher
{
	public MainTabsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "tabMainStudent":
        	fragment = new FragmentDashboardBase();
			// Writes into the caller's own Bundle, so args must not be null for the two dashboard
			// tags, and the caller's Bundle still holds the Role key afterwards.
			args.putString("Role", UserRole.STUDENT.toString());
        	break;
        case "tabMainTeacher":
        	fragment = new FragmentDashboardBase();
			args.putString("Role", UserRole.TEACHER.toString());
        	break;
        case "tabMainChat":
        	fragment = new FragmentChatBase();
        	break;
        case "tabMainSettings":
        	fragment = new FragmentSettingsBase();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}

	@Override
	public void restoreState(Bundle savedState) 
	{
		if (savedState == null)
			return;
		
		String fname = savedState.getString("primaryFragment", null);
		if (fname == null)
			return;
		
		restoreFragment(fname);
	}

	@Override
	public Bundle saveState(ClassLoader loader) 
	{
		Bundle state = new Bundle(loader);
        onSaveState(state);

        return state;
	}
}
