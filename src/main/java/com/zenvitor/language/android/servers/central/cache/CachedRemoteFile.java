/*
 * Locates a locally cached MP3 for a remote resource. The file lives in the profile's audio
 * directory and is named from a prefix plus the hex MD5 of the encoded identifier, so equal inputs
 * map to the same file. The path is computed once and reused. isCached reports whether that file
 * exists and is still inside the one-day freshness window.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.servers.central.download.FileProvider2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;

public class CachedRemoteFile implements FileProvider2 {

    private final String encoded;
    private final String prefix;
    private File cachedFile;
    private ProfileSession profile;

    public CachedRemoteFile(ProfileSession profile, String encoded, String prefix) {
        this.profile = profile;
        this.encoded = encoded;
        this.prefix = prefix;
    }

    @Override
    public File getFile() {
        if (cachedFile == null) {
            try {
                // For prefix "w" this yields a name of w_ followed by 32 hex digits and .mp3. If
                // this throws, cachedFile stays null and the next call tries again.
                String id = new String(Hex.encodeHex(DigestUtils.md5(encoded)));
                cachedFile = new File(getProfile().getStorage().getAudioDir(), String.format("%s_%s.mp3", prefix, id));
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return cachedFile;
    }

    protected ProfileSession getProfile() {
        return profile;
    }

    public boolean isCached()  {
        File file = getFile();
        // A file that could not be located counts as not cached.
        return file == null ? false : isFresh(file);
    }

    // Cached files count as fresh for one day.
    private boolean isFresh(File file) {
        // A non-positive TTL in the profile's file cache makes every file stale.
        return profile.getFileCache().getTtl() > 0

                && System.currentTimeMillis() - file.lastModified() < 86400000L
                && file.exists();
    }

}
