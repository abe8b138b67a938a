package com.zenvitor.language.android.entities.profile.cache;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class DefaultStore extends ServiceBase implements StoreBackend {
    /**
     * The package-private constructor means only this package, for example ProfileStore, creates
     * instances.
     */
    DefaultStore(ProfileSession session) {
        super(session);
    }

    /**
     * The partner's profile goes to the profile cache (UserProfileCache), unless the partner is the
     * user himself.
     */
    @Override
    public void saveContact(com.zenvitor.language.android.servers.chat.ChatBaseHost chat, String userId) {
        com.zenvitor.language.android.entities.profile.ProfileDetails partner = chat.getProfile();
        if (partner != null && !partner.getUserId().equals(userId))
            getDataAccess().getProfileCache().saveProfile(partner);
    }
}
