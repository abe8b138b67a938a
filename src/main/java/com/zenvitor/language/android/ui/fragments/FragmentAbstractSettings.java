/*
 * Base for settings pages that read data from the parent FragmentSettingsBase cache and must
 * implement refresh.
 */
package com.zenvitor.language.android.ui.fragments;

import com.zenvitor.language.android.chatitem.ProfileWrapper;

abstract public class FragmentAbstractSettings extends HPFragment {
    ProfileWrapper getSettings() {
        return ((FragmentSettingsBase)getParentFragment()).getCache();
    }
    abstract void refresh();
}
