/*
 * Shared download and upload logic for a profile's payload files. Subclasses supply the local
 * storage file and the key owner. fetchFile pulls a version- and code-specific entry from the
 * profile's file cache, and sendFile puts uploads on the profile's upload queue. The static
 * helpers build and read the map of TextRef values whose keys are "pt" followed by the payload
 * type.
 */
package com.zenvitor.language.android.payload;

import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.servers.central.media.MediaRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

abstract class BasePayload implements PayloadStatus {
    private final ProfileSession profile;

    BasePayload(ProfileSession profile) {
        this.profile = profile;
    }

    protected ProfileSession getProfile() {
        return profile;
    }

    /**
     * Passes the cache entry to ResourceLoader.downloadIfMissing and then returns the item's file;
     * any exception is logged and gives null.
     */
    public File fetchFile(String code) {
        try {
            DownloadItem item = new DownloadItem(getProfile().getFileCache().payloadEntry(getVersion(), code));
            ResourceLoader.downloadIfMissing(item);
            return item.getFile();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
        }
    }

    /**
     * Queues two tasks: the first is named after sourceChecksum and has no file path, the second
     * points at the local storage file and is named after checksum. Only the second task's
     * queueing result is returned. The method returns false when the storage file is absent or
     * when any exception is thrown.
     */
    public boolean sendFile(String checksum, String sourceChecksum) {
        try {
            File pendingFile = getStorageFile();
            if (pendingFile != null && pendingFile.exists()) {
                ProfileSession profile = getProfile();
                MediaRequest req1 = new MediaRequest();
                req1.setName(buildKey(sourceChecksum));
                req1.setFileType(Integer.valueOf(5));
                req1.setApiType(3);
                PendingFile pFile1 = new PendingFile(req1, "payload-1");
                profile.getUploadQueue().queueTask(pFile1);
                SessionManager.refreshProfile();
                MediaRequest req2 = new MediaRequest();
                req2.setFullUrl(pendingFile.getAbsolutePath());
                req2.setName(buildKey(checksum));
                req2.setFileType(Integer.valueOf(5));
                PendingFile pFile2 = new PendingFile(req2, "payload-1");
                return profile.getUploadQueue().tryQueueTask(pFile2);
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return false;
    }

    private String buildKey(String code) {
        return MediaIdGenerator.instance.generateFileId(getLocalKey(), 1, code);
    }

    /**
     * The key is "pt" followed by the number, so key 1 looks up "pt1"; a missing entry yields
     * defaultValue.
     */
    static TextRef lookupOrDefault(Map<String, TextRef> map, int key, TextRef defaultValue) {
        TextRef ref = map.get(String.format("%s%s", "pt", String.valueOf(key)));
        return ref == null ? defaultValue : ref;
    }

    /**
     * Builds a single-entry map under "pt1" holding the state's local hash and revision, the same
     * key lookupOrDefault reads for key 1.
     */
    static Map<String, TextRef> toRequestMap(PayloadMap.PayloadInfo state) {
        Map<String, TextRef> result = new HashMap<>();
        result.put(String.format("%s%s", "pt", String.valueOf(1)), new TextRef(state.getLocalHash(), state.getRevision()));
        return result;
    }

    protected abstract File getStorageFile();
    protected abstract String getLocalKey();
}
