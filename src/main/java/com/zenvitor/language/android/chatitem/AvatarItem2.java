/*
 * Binds a profile's avatar into a chat avatar view. When the profile carries flag 128 and the
 * local getStLong setting is off, it shows a banned placeholder drawable instead of an image. The
 * view is kept in a WeakChatHolder built with an AvatarImageLoader. bindAvatar attaches a holder
 * and pushes the current image, setProfileItem swaps the profile and pushes again, and
 * unbindAvatar detaches the holder. The resolved URL is cached in cachedKey until the profile item
 * changes.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public class AvatarItem2 extends PositionedItem {

    private final ProfileSession profile;
    private final Context context;
    private ProfileDetails profileItem;
    /**
     * Resolved avatar URL for the current profileItem. Null means not resolved yet, and
     * setProfileItem resets it.
     */
    private String cachedKey;
    private WeakChatHolder<ChatAvatarHolder> avatarView = new WeakChatHolder<ChatAvatarHolder>(new AvatarImageLoader(true));

    public AvatarItem2(Context context, ProfileSession profile, int position) {
        super(position);
        this.context = context;
        this.profile = profile;
    }

    protected ProfileSession getProfile() {
        return profile;
    }

    public String getUserName() {
        return profileItem.getDisplayName();
    }

    /**
     * profileItem must be set before this runs, because for a non-banned profile resolveAvatarUrl
     * dereferences it.
     */
    public void bindAvatar(ChatAvatarHolder avatarHolder) {
        avatarView.set(avatarHolder);
        if (isBanned()) {
            avatarView.setPlaceholder(R.drawable.ic_user_avatar_banned);
        } else {
            avatarView.setImageUrl(resolveAvatarUrl());
        }
    }

    private String resolveAvatarUrl() {
        String avatarUrl = cachedKey;
        if (avatarUrl == null) {
            avatarUrl = getProfile().getAvatarResolver().resolve(profileItem.getAvatarKey());
            cachedKey = avatarUrl;
        }
        return avatarUrl;
    }

    public void unbindAvatar(ChatAvatarHolder avatarHolder) {
        avatarView.clear(avatarHolder);
    }

    public AvatarItem2 setProfileItem(ProfileDetails profileItem) {
        this.profileItem = profileItem;
        // Cleared before the refresh below so that resolveAvatarUrl resolves the new profile's key
        // instead of returning the previous URL.
        cachedKey = null;
        if (isBanned()) {
            avatarView.setPlaceholder(R.drawable.ic_user_avatar_banned);
        } else {
            avatarView.setImageUrl(resolveAvatarUrl());
        }
        return this;
    }

    public ProfileDetails getProfileItem() {
        return profileItem;
    }

    public AvatarItem2 copy() {
        // The copy keeps the context, session and code, but it starts with no profileItem and a
        // new avatar holder.
        return new AvatarItem2(context, getProfile(), getCode());
    }

    private boolean isBanned() {
        // Banned only when both conditions hold: flag 128 is set and getStLong is false. With
        // getStLong true, the real avatar is shown even for flagged profiles.
        if (ProfileHelper.hasFlagsAs((HasProfileType) profileItem, 128)
                && !AppConfig.getInstance().getLocalSettings().getStLong())
            return true;

        return false;
    }
}
