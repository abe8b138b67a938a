/*
 * Host callbacks that are also told which tab fragment became selected.
 */
package com.zenvitor.language.android.ui.fragments;

public interface TabSelectionListener extends FragmentCallbacksTab {
    void onTabChanged(FragmentTabsBase sender);
}
