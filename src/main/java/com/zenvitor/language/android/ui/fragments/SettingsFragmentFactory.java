/*
 * Maps each settings screen tag to a new page for a FragmentSwitcher: main settings, profile
 * viewing and editing, account management, trust and confirmation, password change, VoIP,
 * notifications, languages, chat, other settings, phrasebook audio packs, tutorials, about and the
 * license agreement. The caller's arguments go to the new page, and an unknown tag returns null
 * without touching them.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class SettingsFragmentFactory extends FragmentSwitcher
{
	public SettingsFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) 
	{
		// Each call returns a newly built instance rather than a cached one, so nothing is reused
		// between calls.
		FragmentTabsBase fragment = null;
        switch (tag)
        {
        case "mainSettings":
        	fragment = new FragmentSettingsMain();
            break;
        case "profile":
        	fragment = new FragmentSettingsProfileNew();
            break;
        case "editProfile":
        	fragment = new FragmentSettingsEditProfileNew();
            break;
        case "accountManagement":
        	fragment = new FragmentSettingsAccountManagementMain();
            break;
		case "fragment_trust_and_confirmation":
			fragment = new FragmentSettingsTrustAndConfirmationNew();
			break;
        case "fragment_change_password":
        	fragment = new FragmentSettingsChangePasswordNew();
            break;
        case "voip":
        	fragment = new FragmentSettingsVoipNew();
            break;
        case "notifications":
        	fragment = new FragmentSettingsNotificationsNew();
            break;
        case "languages":
        	fragment = new FragmentSettingsLanguagesNew();
            break;
        case "chatSettings":
        	fragment = new FragmentSettingsChatsMain();
            break;
        case "others":
            fragment = new FragmentOtherSettingsMain();
            break;
        // The same tag in PhrasebooksOptionsFragmentFactory also yields
        // FragmentPhrasebooksAudioPacks, so this page is reachable through both factories.
        case "phrasebooks_audio_packs":
            fragment = new FragmentPhrasebooksAudioPacks();
            break;
		case "tutorials":
            fragment = new FragmentSettingsTutorials();
            break;
        case "about":
        	fragment = new FragmentSettingsAboutMain();
            break;
        case "license_agreement":
        	fragment = new FragmentLicenseAgree();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
