package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.authorize.NoMediaDirectory;
import com.zenvitor.android.common.exceptions.DBaseConfigException;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;

import java.io.File;
import java.util.Locale;

/**
 * File layout for one user. Every subfolder sits under the root built from the user id, except
 * storageTemp, which sits under the shared storage directory and is the same for every user.
 */
public class ProfilePaths {
    private final NoMediaDirectory root;
    private final String userId;
    private final int index;
    private final NoMediaDirectory mediaLibrary;
    private final NoMediaDirectory flags;
    private final NoMediaDirectory chatMedia;
    private final NoMediaDirectory avatars;
    private final NoMediaDirectory temp;
    private final NoMediaDirectory userMedia;
    private final NoMediaDirectory storageTemp;

    /**
     * The role index only affects the database folder name, not the directories.
     */
    public ProfilePaths(String userId, int roleIndex) {
        this.userId = userId;
        this.index = roleIndex;
        this.root = ProfileHelper2.createAuthKey(userId);
        File dir = this.root.getDirectory();
        this.mediaLibrary = new NoMediaDirectory(dir, "Media Library", true);
        this.flags = new NoMediaDirectory(dir, "flags", true);
        this.chatMedia = new NoMediaDirectory(dir, "chatmedia", true);
        this.avatars = new NoMediaDirectory(dir, "avatars", true);
        this.temp = new NoMediaDirectory(dir, "temp", true);
        this.userMedia = new NoMediaDirectory(dir, "usermedia", true);
        this.storageTemp = new NoMediaDirectory(StoragePaths.getStorageDirectory(), "temp", true);
    }

    public File getRootDirectory() {
        return this.root.getDirectory();
    }

    public File getChatMediaDirectory() {
        return this.chatMedia.getDirectory();
    }

    /**
     * Returns the same directory as getChatMediaDirectory.
     */
    public File getChatMediaRoot() {
        return this.chatMedia.getDirectory();
    }

    public File getMediaLibraryDirectory() {
        return this.mediaLibrary.getDirectory();
    }

    public File getAvatarsDirectory() {
        return this.avatars.getDirectory();
    }

    public File getFlagsDirectory() {
        return this.flags.getDirectory();
    }

    public File getUserMediaDirectory() {
        return this.userMedia.getDirectory();
    }

    public File getStorageTempDirectory() {
        return this.storageTemp.getDirectory();
    }

    public File getTempDirectory() {
        return this.temp.getDirectory();
    }

    String getFolderName() {
        return buildFolderName(this.userId, this.index);
    }

    /**
     * The database file is named after the folder name, so it changes with the role index.
     */
    public File getDatabaseFile() {
        return ProgramAccess.getProgramController().getDatabasePath(getFolderName());
    }

    /**
     * Throws DBaseConfigException for a null or empty user id. An index of 0 or less gives the
     * prefixed name alone. A positive index is appended, so index 4 gives the prefixed name
     * followed by "_4". Locale.US keeps the digits ASCII on every device locale.
     */
    public static String buildFolderName(String userId, int index) {
        if (TextUtils.isEmpty(userId)) {
            throw new DBaseConfigException("Empty user ID");
        }

        if (index <= 0) {
            return ProfileHelper2.buildPrefixedName(userId);
        }

        return String.format(Locale.US, "%s_%d", ProfileHelper2.buildPrefixedName(userId), index);
    }

    /**
     * The profile's one file (its database); ProfileSession2 deletes it with the cache folder when
     * another user signs in.
     */
    public File getCacheFile() {
        return getDatabaseFile();
    }

    // Other names the callers use for the folders above.
    // Downloaded chat media and audio, and the files cached from server URLs.
    public File getCacheDir() {
        return getChatMediaDirectory();
    }

    public File getCacheDirectory() {
        return getChatMediaDirectory();
    }

    public File getDefaultDir() {
        return getChatMediaDirectory();
    }

    public File getSessionDir() {
        return getChatMediaDirectory();
    }

    public File getMediaDir() {
        return getChatMediaDirectory();
    }

    public File getMediaCache() {
        return getChatMediaDirectory();
    }

    /**
     * The recorder's takes (named as user media) and the audio kept from the servers: the user's media folder, as an
     * exercise's or question's post names its take "usermedia/<name>", where its upload puts it.
     */
    public File getAudioDir() {
        return getUserMediaDirectory();
    }

    public File getAudioDirectory() {
        return getChatMediaDirectory();
    }

    // Profile pictures.
    public File getAvatarsDir() {
        return getAvatarsDirectory();
    }

    public File getAvatarCache() {
        return getAvatarsDirectory();
    }

    public File getImagesDir() {
        return getAvatarsDirectory();
    }

    public File getImagesFolder() {
        return getAvatarsDirectory();
    }

    // Thumbnails and pictures of the media library.
    public File getThumbsDir() {
        return getMediaLibraryDirectory();
    }

    public File getThumbnailsDir() {
        return getMediaLibraryDirectory();
    }

    public File getThumbCache() {
        return getMediaLibraryDirectory();
    }

    // The user's own files (moments, documents, logs).
    public File getMomentsDir() {
        return getUserMediaDirectory();
    }

    public File getDocumentsDir() {
        return getUserMediaDirectory();
    }

    public File getLogCache() {
        return getUserMediaDirectory();
    }

    public File getFilesDir() {
        return getUserMediaDirectory();
    }

    public File getDirectory() {
        return getUserMediaDirectory();
    }

    /**
     * The storage temp folder, the same for every user.
     */
    public File getSharedDir() {
        return getStorageTempDirectory();
    }

    public File getStorageDir() {
        return getRootDirectory();
    }

    public File getRootPath() {
        return getRootDirectory();
    }

    /**
     * The database name (relative); Context.getDatabasePath resolves it.
     */
    public File getDatabaseFolder() {
        return new File(getFolderName());
    }

    public File getDatabaseDir() {
        return getDatabaseFile().getParentFile();
    }

    /**
     * The user's folder on the shared storage (external when it is writable).
     */
    public File getExternalDir() {
        return getRootDirectory();
    }

    /**
     * The user's folder in the app's private files directory; made on first use.
     */
    public File getInternalDir() {
        File dir = new File(ProgramAccess.getContext().getFilesDir(), getFolderName());
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public File getVoiceDir() {
        return getChatMediaDirectory();
    }

    /**
     * Where the voice recording panel (VoiceRecordHud) keeps its records: the chat media folder.
     */
    public File getHudArea() {
        return getChatMediaDirectory();
    }

    private volatile long sessionId;

    /**
     * The id of the session last opened or polled for this user (the server time it returned).
     */
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
