/*
 * Hosts the settings tab as a container of child settings screens, which a SettingsFragmentFactory
 * built on the child fragment manager opens by tag. "mainSettings" is the root screen. Back
 * presses, goBack and hasUnsavedChanges return to it from any other child before the superclass is
 * consulted. Host callbacks are exposed as SettingsTabListener, through which refreshProfile asks
 * the host to refresh.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.ProfileWrapper;

public class FragmentSettingsBase extends FragmentMainTab implements FragmentSettingsMain.SettingsMenuCallback, FragmentSettingsTutorials.TutorialsListener, FragmentCallbacksTab {
    private ProfileWrapper cache;
	@Override
	protected FragmentSwitcher createTabManager() {
		return createAdapter();
	}

    @Override
    public FragmentCallbacks getCallbacks() {
        return getSettingsListener();
    }

    public SettingsTabListener getSettingsListener() {
        // Casts the host callbacks, which throws ClassCastException if the host does not implement
        // SettingsTabListener.
        return (SettingsTabListener)super.getCallbacks();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a fresh creation logs the event and opens the main screen; after a restore,
		// onRestoreTabState logs the event instead.
		if (savedInstanceState == null) {
			Analytics.logEvent("Show Tab Settings");
			showMainSettings();
		}
		
		return inflater.inflate(R.layout.fragment_parent, container, false);
	}

	@Override
	protected void onRestoreTabState(Bundle savedState) {
		super.onRestoreTabState(savedState);
		Analytics.logEvent("Show Tab Settings");
	}
	
	@Override
	protected boolean onBackPressed() {
		// Returning true consumes the back press after switching to the main screen; on the main
		// screen the superclass handles it.
		if (!"mainSettings".equals(getCurrentTab().getTag())) {
			showMainSettings();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	ProfileWrapper getCache() {
		// Wraps the profile session once and reuses the wrapper on later calls.
		if (cache == null)
			cache = new ProfileWrapper(getProfileSession());
		return cache;
	}
	
	private void showMainSettings() {
		openTab("mainSettings", null, true);
	}

    @Override
    public void onUserChanged(String token) {
        // The token is used directly as the tag of the child to open.
        openTab(token);
    }

	protected SettingsFragmentFactory createAdapter() {
		return new SettingsFragmentFactory(getChildFragmentManager());
	}

    @Override
    public void refreshProfile() {
        getSettingsListener().refresh();
    }

    @Override
    public boolean hasUnsavedChanges() {
		FragmentTabsBase currentTab = getCurrentTab();
		// Reports unsaved changes while any non-main child is shown. If that child has none, it
		// first switches back to the main screen, so the call both answers and navigates.
		if (currentTab != null && !"mainSettings".equals(currentTab.getTag())) {
			if (!currentTab.hasUnsavedChanges())
				showMainSettings();
			return true;
		}
		return super.hasUnsavedChanges();
	}

	@Override
	public void goBack(FragmentTabsBase source) {
		if (!"mainSettings".equals(source.getTag()))
			showMainSettings();
	}

    public interface SettingsTabListener extends FragmentCallbacks { void onSettings(); void refresh(); }

}
