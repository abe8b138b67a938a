package com.zenvitor.language.android.entities.profile.cache;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.lang.ref.SoftReference;

public class ProfileStore extends ServiceBase {

    /**
     * Nothing else holds the ValueCache strongly, so the collector may clear it and get() can
     * return null.
     */
    private final SoftReference<ValueCache> cacheRef = new SoftReference<>(new ValueCache());
    private final StoreBackend backend;

    public ProfileStore(ProfileSession session) {
        super(session);
        backend = new DefaultStore(session);
    }

    /**
     * The chat ids that are exceptions to the chat options (ChatSyncTracker replaces them).
     */
    private final ChatExceptions exceptions = new ChatExceptions();

    public StoreBackend getStore() {
        return backend;
    }

    public ChatExceptions getExceptions() {
        return exceptions;
    }

    /**
     * The cached profile of the user with this id as a chat member; null when it is not cached.
     */
    public com.zenvitor.chat.callbacks.MemberRecord find(String userId) {
        return getDataAccess().getProfileCache().getProfile(userId);
    }

    /**
     * The user's dynamic data: the last-seen status the session's tracker holds for the user (as
     * FragmentProfileDetails shows it), "" when none was fetched yet.
     */
    public String getDynamicData(String userId) {
        return getProfile().getLastSeenTracker().getCachedValue(userId);
    }

    public String getUserData(String userId) {
        return getDynamicData(userId);
    }
}
