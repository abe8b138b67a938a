/*
 * Base fragment for screens that host nested tab fragments through a FragmentSwitcher, which
 * subclasses supply by overriding createTabManager. The switcher is created on first need and
 * opens tabs by tag. Its state is saved under the nestedFragments key and restored in
 * onActivityCreated before onNestedTabRestored is called. Activity results and custom events are
 * passed down to the child fragments, and back presses go only to the current tab.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zenvitor.android.common.help_classes.StringUtils;

import java.util.List;

public class FragmentTabsBase extends Fragment {

    private FragmentSwitcher tabManager;

    private FragmentSwitcher getNestedManager() {
        // Created lazily; if createTabManager returns null, creation is tried again on the next
        // call.
        if (tabManager == null)
            tabManager = createTabManager();
        return tabManager;
    }

    protected FragmentSwitcher createTabManager() {
        // With this default there is no switcher, so openTab returns false and no nested state is
        // saved.
        return null;
    }

    protected boolean isTabsEnabled() {
        return true;
    }

    void restoreTabState(Bundle savedInstanceState) {
        onRestoreTabState(savedInstanceState);
    }

    protected void onRestoreTabState(Bundle savedInstanceState) {
    }

    protected void onNestedTabRestored(FragmentTabsBase tab) {
    }

    protected <T extends FragmentTabsBase> T getCurrentTab() {
        // Reads the field directly, so it returns null before the switcher exists; the unchecked
        // cast requires the caller's type to match the primary fragment.
        return tabManager == null ? null : (T) tabManager.getPrimaryFragment();
    }

    boolean isTabSwitchAllowed() {
        return isTabsEnabled();
    }

    public boolean openTab(String tabTag) {
        return openTab(tabTag, null);
    }

    public boolean openTab(String tabTag, Bundle params) {
        return openTab(tabTag, params, false);
    }

    public boolean openTab(String tabTag, Bundle params, boolean allowMultiple) {
        Boolean result = false;
        FragmentSwitcher tabManager = getNestedManager();
        if (tabManager != null)
            result = tabManager.switchTo(tabTag, params, allowMultiple);
        // onTabOpened is called only after a successful switch, with the tab that is now primary.
        if (result) {
            onTabOpened(getCurrentTab());
        }
        return result;
    }

    protected void onTabOpened(FragmentTabsBase tab) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring first lets onNestedTabRestored receive the child rebuilt from saved state.
        restoreNestedFragments(savedInstanceState);
        if (savedInstanceState != null) {
            FragmentTabsBase child = getCurrentTab();
            if (child != null) {
                onNestedTabRestored(child);
            }
        }
    }

    protected void restoreNestedFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentSwitcher tabManager = getNestedManager();
            if (tabManager != null) {
                Bundle bundle = savedInstanceState.getBundle("nestedFragments");
                if (bundle != null) {
                    // Setting the class loader lets Parcelables inside the nested bundle be
                    // unmarshalled.
                    bundle.setClassLoader(savedInstanceState.getClassLoader());
                    tabManager.restoreState(bundle);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only if the switcher was created; otherwise restore finds no bundle and does
        // nothing.
        if (tabManager != null)
            outState.putBundle("nestedFragments", tabManager.saveState(outState.getClassLoader()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragement_list = childFragmentManager.getFragments();
        for (Fragment frg : fragement_list) {
            // Only children that are currently added receive the result.
            if (frg.isAdded())
                frg.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchEvent(int index, Bundle params) {
        // Events are dropped while this fragment is not added.
        if (!isAdded())
            return;
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> childFragments = childFragmentManager.getFragments();
        for (Fragment frg : childFragments) {
            // Every child fragment must be a FragmentTabsBase or the cast throws; each child
            // forwards the event to its own children in turn.
            FragmentTabsBase tab = (FragmentTabsBase) frg;
            tab.dispatchEvent(index, params);
        }
    }

    public boolean hasUnsavedChanges() {
        return false;
    }

    protected boolean openTabFromArgs(Bundle args) {
        if (args == null)
            return false;
        Bundle bundle = args.getBundle("Fragment");
        if (bundle != null) {
            String fragmentTag = bundle.getString("FragmentTag");
            // Example: FragmentFlags 1 opens with allowMultiple true, and a missing flag reads 0,
            // giving false; the whole inner bundle becomes the tab's params.
            int fragmentFlags = bundle.getInt("FragmentFlags", 0);
            if (!StringUtils.isEmpty(fragmentTag))
                return openTab(fragmentTag, bundle, (fragmentFlags & 1) != 0);
        }
        return false;
    }

    protected boolean onBackPressed() {
        FragmentTabsBase tab = getCurrentTab();
        // Delegates down the chain of current tabs; with no current tab it returns false, so the
        // caller handles the back press.
        return tab != null && tab.onBackPressed();
    }
}
