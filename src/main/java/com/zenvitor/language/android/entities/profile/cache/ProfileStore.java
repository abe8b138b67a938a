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
}
