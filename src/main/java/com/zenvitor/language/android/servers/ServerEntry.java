package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.entities.profile.ProfileSession;

/**
 * A value ServerCache keeps per session; it knows the session it belongs to.
 */
public interface ServerEntry {
    ProfileSession getProfile();
}
