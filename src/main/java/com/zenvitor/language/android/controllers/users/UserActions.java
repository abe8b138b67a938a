/*
 * Callbacks for tapping a user row or the empty placeholder row.
 */
package com.zenvitor.language.android.controllers.users;

import com.zenvitor.language.android.entities.profile.ProfileBasics;

public interface UserActions {
    void onUserSelected(ProfileBasics profile);
    void onEmptyItemClicked();
}
