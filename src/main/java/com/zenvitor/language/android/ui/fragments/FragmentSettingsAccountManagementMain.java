/*
 * Hosts account-management sub-screens as child fragments through a tab switcher. It starts on the
 * "fragment_account_management" tab and opens the password or trust tab when navigator callbacks
 * arrive. A back request from a sub-tab returns to the main tab; from the main tab it is forwarded
 * to the parent callback target.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;

public class FragmentSettingsAccountManagementMain extends HPFragment implements FragmentSettingsAccountManagementNew.SettingsNavigator, FragmentCallbacksTab {

    @Override
    protected FragmentSwitcher createTabManager() {
        return createTabsAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation the arguments may choose the tab, and the default is skipped only if
        // openTabFromArgs returns true. After recreation, or when it returns false, the main tab
        // opens.
        if (savedInstanceState == null && openTabFromArgs(getArguments()))
            return;
        openTab("fragment_account_management");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    protected AccountFragmentSwitcher createTabsAdapter() {
        return new AccountFragmentSwitcher(getChildFragmentManager());
    }

    @Override
    public void goBack(FragmentTabsBase fragment) {
        if (!"fragment_account_management".equals(fragment.getTag()))
            openTab("fragment_account_management");
        else
            notifyParentTabs();
    }

    private void notifyParentTabs() {
        // The cast throws if the target is not a FragmentCallbacksTab; a null target just drops
        // the request.
        final FragmentCallbacksTab tabsListener = (FragmentCallbacksTab) getCallbackTarget();
        if (tabsListener != null)
            tabsListener.goBack(this);
    }

    @Override
    public boolean hasUnsavedChanges() {
        FragmentTabsBase fragment = getCurrentTab();
        // On a sub-tab with no unsaved changes, it navigates back and returns true. Otherwise the
        // base class decides.
        if (fragment != null && !fragment.getTag().equals("fragment_account_management") && !fragment.hasUnsavedChanges()) {
                goBack(fragment);
                return true;
        }

        return super.hasUnsavedChanges();
    }

    @Override
    public void onChangePassword() {
        openTab("fragment_change_password");
    }

    @Override
    public void onTrustSettings() {
        openTab("fragment_trust_and_confirmation");
    }
}
