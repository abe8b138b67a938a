package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.entities.profile.ProfileDetails;

/**
 * An entry that can be found by a search text and names the user behind it.
 */
public interface UserLookup {

    boolean matches(String query);

    ProfileDetails getUser();
}
