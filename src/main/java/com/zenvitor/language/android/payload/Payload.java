/*
 * Extends PayloadStatus with what PhrasesPayload implements: comparing against the remote version,
 * fetching the file and pushing a local update.
 */
package com.zenvitor.language.android.payload;

import com.zenvitor.language.android.entities.profile.ProfileUpdate;

import java.io.File;

public interface Payload extends PayloadStatus {
    boolean updateIfNeeded(boolean localUpdate, ProfileUpdate profileUpdate);
    int getRemoteVersion();
    boolean isRemoteNewer();
    File getFile();
    boolean hasPendingUpdate();
}
