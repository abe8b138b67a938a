/*
 * Developer options screen that switches three fragment tags through a DevMainFragmentFactory,
 * opening each with a bundle whose "Tag" entry repeats its tag. The main fragment is opened only
 * on first creation; after recreation the restored fragment stays. Clicks from the main fragment
 * open the app or user settings, and onTagSelected sends those two back to main and finishes from
 * main.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.fragments.DevMainFragmentFactory;
import com.zenvitor.language.android.ui.fragments.FragmentDevOptionsMain;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;

public class ActivityDevOptions extends HPActivityBase implements FragmentDevOptionsMain.DevOptionsMainListener {

	@Override
	protected void onSessionReady(Bundle state, ProfileSession session) {
		setContentView(R.layout.activity_dev_options);
		// A restored state already holds the fragment that was shown, so it is not replaced.
		if (state == null)
			navigateWithArgs("fragmentDevMain", createTagBundle("fragmentDevMain"));
	}

	@Override
	protected FragmentSwitcher ensureInitialized() {
		return new DevMainFragmentFactory(getSupportFragmentManager());
	}
	
	@Override
	public void onAppSettingsClick() {
		navigateWithArgs("fragmentDevApp", createTagBundle("fragmentDevApp"));
	}
	
	@Override
	public void onUserSettingsClick() {
		navigateWithArgs("fragmentDevUser", createTagBundle("fragmentDevUser"));
	}
    
    private Bundle createTagBundle(String tag) {
    	Bundle bundle = new Bundle();
		bundle.putString("Tag", tag);
		return bundle;
    }
    
    @Override
	public void onTagSelected(String tag) {
    	// tag must not be null; unknown tags are ignored.
    	if (tag.equals("fragmentDevMain")) {
    		finish();
    	} else if (tag.equals("fragmentDevApp") || tag.equals("fragmentDevUser")) {
    		navigateWithArgs("fragmentDevMain", createTagBundle("fragmentDevMain"));
    	}
	}
}
