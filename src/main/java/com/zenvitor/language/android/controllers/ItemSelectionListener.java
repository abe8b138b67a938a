package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.chatitem.ProfileItem2;

public interface ItemSelectionListener {
    /**
     * Invoked when item is toggled
     * @param item item instance
     * @param selected state of item selected/unselected
     */
    void onItemToggled(ProfileItem2 item, boolean selected);

    /**
     * Returns whether proposedString is acceptable. The implementer decides the rule.
     */
    boolean validate(String proposedString);
}
