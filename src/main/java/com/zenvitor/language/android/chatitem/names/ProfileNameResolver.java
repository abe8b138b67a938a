/*
 * Chooses the name a chat shows for a profile: when CodeSets.is1007 accepts the profile's user id,
 * the localized practice bot label is returned instead of the profile's own display name.
 */
package com.zenvitor.language.android.chatitem.names;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ProfileNameResolver extends JsonWrapper {

    public static String resolveDisplayName(ProfileDetails profile, ProfileSession account) {
        if (CodeSets.is1007(profile.getUserId()))
            return ProgramAccess.getStringById(R.string.practice_bot);
        return profile.getDisplayName();
    }
}
