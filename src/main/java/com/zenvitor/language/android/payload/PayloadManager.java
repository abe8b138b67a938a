/*
 * Keeps one payload per type for a profile, creating each through PayloadFactory the first time it
 * is requested.
 */
package com.zenvitor.language.android.payload;

import android.util.SparseArray;

import com.zenvitor.language.android.entities.profile.ProfileSession;

public class PayloadManager {
    private final PayloadFactory factory = new PayloadFactory();
    private final SparseArray<PayloadStatus> payloads = new SparseArray<>();
    private final ProfileSession profile;

    public PayloadManager(ProfileSession profile) {
        this.profile = profile;
    }

    public PayloadStatus getPayload(int type) {
        PayloadStatus p = payloads.get(type);
        // A null from the factory is stored as well, so an unknown type goes back to the factory
        // on every call and still returns null.
        if (p == null) {
            p = factory.create(type, profile);
            payloads.put(type, p);
        }
        return p;
    }
}
