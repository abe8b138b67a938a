/*
 * Supplies the main recording page: "tabFragmentRecordAudioMain" yields a FragmentRecordAudioMain
 * carrying the given arguments, and any other tag returns null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class RecordAudioMainFragmentFactory extends FragmentSwitcher
{

	public RecordAudioMainFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "tabFragmentRecordAudioMain":
        	fragment = new FragmentRecordAudioMain();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
