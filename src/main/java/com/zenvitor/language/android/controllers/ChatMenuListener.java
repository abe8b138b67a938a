/*
 * Menu callbacks for profile rows: menu closing, ActionType actions on a ProfileItem2, profile
 * selection, profile actions with a request code, and a menu dialog anchored to a view.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.entities.profile.ProfileBasics;

public interface ChatMenuListener {

    void onMenuClosed();
    void onAction(ActionType action, ProfileItem2 model);
    void onProfileSelected(ProfileBasics profile);
    void onProfileAction(ProfileBasics profile, int requestCode);
    void showMenuDialog(View targetView);
}
