package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;

public class ProfileAccess {

    private static final ProfileAccess INSTANCE = new ProfileAccess();

    private ProfileAccess() {
    }

    /**
     * Both methods delegate to the session's profile batch loader. The second variant also passes
     * along a basic profile the caller already holds.
     */
    public static CacheEntry createProfileRequest(ProfileSession session, String userId, ProfileBatchLoader.OnProfileChangedListener listener) {
        return session.getManagers().getBatchLoader().fetchLevel4(userId, listener);
    }

    public static CacheEntry createProfileRequestWith(ProfileSession session, String userId, ProfileBatchLoader.OnProfileChangedListener listener, ProfileBasics basicProfile) {
        return session.getManagers().getBatchLoader().fetchLevel4(userId, listener, basicProfile);
    }
}
