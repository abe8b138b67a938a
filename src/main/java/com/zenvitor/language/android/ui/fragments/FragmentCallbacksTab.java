/*
 * Adds a go-back request from a tab fragment to the host callbacks.
 */
package com.zenvitor.language.android.ui.fragments;

public interface FragmentCallbacksTab extends HPFragment.FragmentCallbacks {
    void goBack(FragmentTabsBase fromFragment);
}
