/*
 * Maps "others_options" and "phrasebooks_audio_packs" to their settings pages with the caller's
 * arguments, and returns null for other tags. The "phrasebooks_audio_packs" tag builds the same
 * class in SettingsFragmentFactory.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class PhrasebooksOptionsFragmentFactory extends FragmentSwitcher 
{
	/**
	 * Package-private, so only code in this package can create the factory.
	 */
	PhrasebooksOptionsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		FragmentTabsBase fragment = null;
        switch (tag) 
        {
            case "others_options":
                fragment = new FragmentSettingsOtherOptions();
                break;
            case "phrasebooks_audio_packs":
                fragment = new FragmentPhrasebooksAudioPacks();
                break;
        }

        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}	
}
