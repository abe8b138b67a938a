/*
 * Supplies either the audio recording page or the phrasebooks page for a FragmentSwitcher, chosen
 * by tag. An unrecognised tag gives null, and a null tag throws NullPointerException at the
 * switch.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class RecordAudioFragmentFactory extends FragmentSwitcher
{

	public RecordAudioFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "tabFragmentRecordAudio":
        	fragment = new FragmentRecordAudio();
            break;
        case "tabFragmentPhrasebooks":
        	fragment = new FragmentPhrasebooks();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}	
}
