/*
 * Hosts the other-settings tabs in a child fragment manager. It opens the tab named in the
 * arguments on first creation and the options tab otherwise. Option actions go to the SettingsHost
 * callback target, and hasUnsavedChanges also steps back from a sub-tab to the options tab.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;

public class FragmentOtherSettingsMain extends HPFragment implements FragmentSettingsOtherOptions.OptionsHost, FragmentCallbacksTab {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the arguments may choose the tab; after a restore, or when the
        // arguments name none, the options tab opens.
        if (savedInstanceState == null && openTabFromArgs(getArguments()))
            return;
        openTab("others_options");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    protected FragmentSwitcher createTabManager() {
        return new PhrasebooksOptionsFragmentFactory(getChildFragmentManager());
    }

    //region FragmentSettingsOtherOptions.OptionsHost
    @Override
    public void openPhrasebookPacks() {
        openTab("phrasebooks_audio_packs");
    }

    @Override
    public ProfileUpdate getProfile() {
        // When no host is attached, the result is null instead of a profile.
        SettingsHost host = (SettingsHost)getCallbackTarget();
        if (host == null)
            return null;
        return host.getProfileUpdate();
    }

    @Override
    public void saveProfile() {
        SettingsHost host = (SettingsHost)getCallbackTarget();
        if (host == null)
            return;
        // Saving is handed to the host as a reload; without a host nothing happens.
        host.reload();
    }
    //endregion

    //region FragmentCallbacksTab
    @Override
    public void goBack(FragmentTabsBase fragment) {
        FragmentCallbacksTab callbacksTab = (FragmentCallbacksTab)getCallbackTarget();
        if (callbacksTab != null)
            callbacksTab.goBack(fragment);
    }
    //endregion

    @Override
    public boolean hasUnsavedChanges() {
        FragmentTabsBase currentTab = getCurrentTab();
        if (currentTab != null) {
            if (currentTab.hasUnsavedChanges())
                return true;
            // A sub-tab with no unsaved changes is replaced by the options tab and true is
            // returned; only a clean options tab returns false.
            if (!"others_options".equals(currentTab.getTag())) {
                openTab("others_options");
                return true;
            }
            return false;
        }
        return super.hasUnsavedChanges();
    }

    public interface SettingsHost extends HPFragment.FragmentCallbacks {
        ProfileUpdate getProfileUpdate();

        void reload();
    }
}
