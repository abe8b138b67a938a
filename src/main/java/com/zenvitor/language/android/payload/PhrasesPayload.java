/*
 * Syncs the phrases payload, type 1, between the profile's local file payload_phrases.db and
 * remote storage. The remote side comes from the current profile's TextRef map under "pt1", and
 * the local side from entry 1 of the preferences' PayloadMap, which is saved after each successful
 * download or upload. getFile downloads when the remote hash differs from the stored one.
 * updateIfNeeded uploads the local file when the hashes differ and an update is either requested
 * or pending.
 */
package com.zenvitor.language.android.payload;

import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.language.android.data_access_layer.databases.PayloadDatabaseManager;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Map;

class PhrasesPayload extends BasePayload implements Payload {

    /**
     * Computed once and kept for the life of this object, so later changes to the phrase map do
     * not change isRemoteNewer.
     */
    private Boolean __cachedRemoteNewer;

    PhrasesPayload(ProfileSession profile) {
        super(profile);
    }

    private Map<String, TextRef> getPhraseMap() { return getProfile().getCurrentProfile().getTextRefs(); }
    private PayloadMap getPayloadMap() { return getProfile().getPreferences().getPayloads(); }
    private void saveState() { getProfile().getPreferences().savePayloads(); }

    @Override
    public boolean isRemoteNewer() {
        if (__cachedRemoteNewer == null)
            __cachedRemoteNewer = getRemoteVersion() > 2;
        return __cachedRemoteNewer;
    }

    @Override
    public int getRemoteVersion() {
        try {
            // A missing "pt1" entry falls back to a count of 2, and any exception returns 3. So
            // with no entry isRemoteNewer is false (2 > 2 fails), while an exception makes it
            // true.
            return lookupOrDefault(getPhraseMap(), 1, new TextRef("", 2)).getCount();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return 3;
        }
    }

    @Override
    public boolean isChanged() {
        return getPayloadMap().getOrCreate(1).isChanged();
    }

    private boolean hasLocalUpdate() {
        // Pending once at least one attempt is recorded; a successful download or upload resets
        // the count to 0.
        return getPayloadMap().getOrCreate(1).getAttempts() >= 1;
    }

    @Override
    public boolean hasPendingUpdate() {
        TextRef remote = lookupOrDefault(getPhraseMap(), 1, new TextRef("", 2));
        PayloadMap.PayloadInfo state = getPayloadMap().getOrCreate(1);
        boolean hasUpdates;
        // With no stored state, any non-empty remote hash means an update; otherwise the stored
        // remote hash is compared with the current one.
        if (state.isEmpty()) {
            if (remote.getText().isEmpty())
                return false;
            hasUpdates = true;
        } else {
            hasUpdates = !state.getRemoteHash().equals(remote.getText());
        }
        // Same as hasUpdates || !exists(), so the file is checked only when nothing changed, e.g.
        // equal hashes but no payload_phrases.db gives true.
        return !hasUpdates ? !getStorageFile().exists() : hasUpdates;
    }

    @Override
    public File getFile() {
        try {
            TextRef remote = lookupOrDefault(getPhraseMap(), 1, new TextRef());
            PayloadMap.PayloadInfo state = getPayloadMap().getOrCreate(1);
            // Picks what to download: the remote hash when it differs from the stored state, after
            // removing the old local file, or else the stored local hash. An empty choice
            // downloads nothing and returns null.
            String checksum = "";
            if (state.isEmpty()) {
                if (!remote.getText().isEmpty()) {
                    removeStaleFile(); // Remove outdated local file
                    checksum = remote.getText();
                }
            } else {
                if (!state.getRemoteHash().equals(remote.getText())) {
                    removeStaleFile(); // Remove outdated local file
                    checksum = remote.getText();
                } else {
                    checksum = state.getLocalHash();
                }
            }
            if (!checksum.isEmpty()) {
                // State is recorded only after a successful download: attempts are reset and both
                // hashes are set to the downloaded checksum, so isChanged becomes false.
                File inbound = fetchFile(checksum);
                if (inbound != null) {
                    state.setAttempts(0);
                    state.setRemoteHash(checksum);
                    state.setLocalHash(checksum);
                    saveState();
                }
                return inbound;
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return null;
    }

    @Override
    public File fetchFile(String code) {
        // Up to four tries: attempts is 1 on the first try and the loop repeats while it is at
        // most 3, stopping at the first non-null file.
        int attempts = 0;
        File target;
        // Retry the download a limited number of times
        do {
            ++attempts;
            // The base class receives the built phrase key, not the raw checksum.
            target = super.fetchFile(buildPhraseKey(code));
        } while (target == null && attempts <= 3);
        File scoped = getStorageFile();
        if (target != null && target.exists()) {
            try {
                // The download is copied into the profile's storage file and then deleted; a
                // failure in either step is logged and null is returned.
                FileUtils.copyFile(target, scoped);
                FileUtils.forceDelete(target);
                return scoped;
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return null;
    }

    @Override
    protected File getStorageFile() {
        // Kept in the same directory as the profile's main database file.
        return new File(getProfile().getProfilePaths().getDatabaseFile().getParentFile(), "payload_phrases.db");
    }

    @Override
    protected String getLocalKey() {
        return getProfile().getUserId();
    }

    private String buildPhraseKey(String checksum) {
        // E.g. user 42, checksum abc and version 1 give "u42_abc_1".
        return String.format("u%s_%s_%s", getLocalKey(), checksum, getVersion());
    }

    @Override
    public boolean updateIfNeeded(boolean localUpdate, ProfileUpdate profileUpdate) {
        try {
            // Uploads only when the hashes differ and either the caller requests a local update or
            // attempts are already recorded.
            if (isChanged() && (localUpdate || hasLocalUpdate()))
                return applyUpdate(profileUpdate);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return false;
    }

    private void resetVersion() {
        getProfile().getSyncState().setVersion(-8);
    }

    private boolean applyUpdate(ProfileUpdate profileUpdate) {
        if (getStorageFile().exists()) {
            // The sync version is reset before the upload and stays reset even if sending fails.
            resetVersion();
            // A fresh timestamp becomes the new local hash; the previous local hash names the
            // first queued task.
            String newChecksum = PayloadMap.PayloadInfo.currentTimestamp();
            PayloadMap.PayloadInfo state = getPayloadMap().getOrCreate(1);
            if (super.sendFile(newChecksum, state.getLocalHash())) {
                // Runs only when queueing succeeds: the new hash is stored, sent to the profile
                // update under "pt1" with the revision, then copied to the remote hash so that
                // isChanged turns false, and the state is saved.
                state.setLocalHash(newChecksum);
                profileUpdate.setPayloadVersions(toRequestMap(state));
                try {
                    state.setRemoteHash(state.getLocalHash());
                    state.setAttempts(0);
                    saveState();
                    return true;
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
        }
        return false;
    }

    /**
     * Deletes through PayloadDatabaseManager rather than on the file directly. Returns true when
     * no file exists and false on any exception.
     */
    private boolean removeStaleFile() {
        try {
            File staleFile = getStorageFile();
            if (staleFile.exists()) {
                return new PayloadDatabaseManager(getProfile()).openDefault().deleteDatabaseFile();
            }

            return true;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return false;
    }

    @Override
    public int getVersion() {
        // The same type number 1 that PayloadFactory uses; it also goes into the file-cache entry
        // and into the download key.
        return 1;
    }
}
