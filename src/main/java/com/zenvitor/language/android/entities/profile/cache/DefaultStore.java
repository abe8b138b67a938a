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
}
