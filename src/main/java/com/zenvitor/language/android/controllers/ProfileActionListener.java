/*
 * Callbacks for a profile being selected, or acted on with an integer request code;
 * ChatActionListener extends this interface.
 */
package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.entities.profile.ProfileBasics;

public interface ProfileActionListener {
    void onProfileSelected(ProfileBasics profile);
    void onProfileAction(ProfileBasics profile, int requestCode);
}
