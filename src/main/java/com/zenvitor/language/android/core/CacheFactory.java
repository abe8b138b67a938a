/*
 * Builds per-profile download descriptors: each FileCacheEntry pairs a URL, taken from the
 * profile's endpoint file URLs or used as given, with the local directory it is cached in. The
 * file URL set follows the profile's cache setting unless a caller passes the flag itself. The
 * cache lifetime is worked out once from the profile info and kept, and the remote-file helpers
 * that need a profile session are made here.
 */
package com.zenvitor.language.android.core;

import android.net.Uri;

import com.zenvitor.android.common.list.Tag;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfilePaths;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.endpoints.FileUrls;
import com.zenvitor.language.android.servers.central.cache.CachedRemoteFile;
import com.zenvitor.language.android.servers.central.cache.FileCacheEntry;
import com.zenvitor.language.android.servers.central.cache.NamedCachedRemoteFile;
import com.zenvitor.language.android.servers.central.cache.WordAudioFile;

public class CacheFactory {
    private ProfileContext profileContext;
    private ProfilePaths profilePaths;
    /**
     * Null until getTtl first runs; afterwards the lifetime in milliseconds, or -1 when caching is
     * off or no profile info was available at that moment.
     */
    private volatile Integer cacheTtl;

    public CacheFactory(ProfileContext context, ProfilePaths paths) {
        profileContext = context;
        profilePaths = paths;
    }

    public ProfileContext getProfileContext() {
        return profileContext;
    }

    private synchronized void setDailyTtl(boolean daily) {
        // 1000*60*60*24 = 86,400,000 ms, one day, when caching is enabled; -1 otherwise.
        cacheTtl = daily ? 1000 * 60 * 60 * 24 : -1;
    }

    public synchronized int getTtl() {
        // Computed once: nothing shown clears the field, so a later change to the profile's cache
        // setting does not alter a value already set.
        if (cacheTtl == null) {
            ProfileInfo profileInfo = getProfileContext().getProfileInfo();
            if (profileInfo != null)
                setDailyTtl(profileInfo.isCacheEnabled());
            else
                cacheTtl = -1;
        }
        return cacheTtl;
    }

    public String buildPronUrl(final String user, final String key, final Tag audioTag, final int rev) {
        try {
            Uri.Builder builder = new Uri.Builder();
            // For example user "u7", key "hello" and rev 3 give the segments v1, Files, u7, pron,
            // hello.mp3 with the query parameters audioTag set to the tag's name and rev=3.
            builder.appendPath("v1")
                    .appendPath("Files")
                    .appendPath(user)
                    .appendPath("pron")
                    .appendPath(key + ".mp3")
                    .appendQueryParameter("audioTag", audioTag.getName())
                    .appendQueryParameter("rev", String.valueOf(rev));

            return buildUrl(builder);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return "";
    }

    private String buildUrl(Uri.Builder builder) {
        // The relative builder text is appended as already encoded onto the endpoint base URL, so
        // its segments are not encoded a second time.
        Uri.Builder url = Uri.parse(getProfileContext().getEndpointConfig().getBaseUrl(true)).buildUpon();
        if (builder != null)
            url.appendEncodedPath(builder.toString());
        return url.build().toString();
    }

    private FileCacheEntry newEntry(final String url) {
        return new FileCacheEntry(url, profilePaths.getSessionDir());
    }

    private boolean isCacheEnabled() {
        // Unlike getTtl, this reads the profile info without a null check, so every method that
        // goes through fileUrls() needs profile info to be present.
        return getProfileContext().getProfileInfo().isCacheEnabled();
    }

    private FileUrls fileUrls() {
        return fileUrls(isCacheEnabled());
    }

    /**
     * The flag selects which file URL set the endpoint config returns; lowerEntry and lowerPath
     * pass their encrypted argument here in place of the profile's cache setting.
     */
    private FileUrls fileUrls(boolean cacheEnabled) {
        return getProfileContext().getEndpointConfig().getFileUrls(cacheEnabled);
    }

    public FileCacheEntry sessionFileEntry(String filePath) {
        return newEntry(fileUrls().getSessionFileUrl(filePath));
    }

    public FileCacheEntry fileEntry(String filePath) {
        return newEntry(fileUrls().getFileUrl(filePath));
    }

    public FileCacheEntry lowerEntry(String filePath, boolean encrypted) {
        return new FileCacheEntry(fileUrls(encrypted).getLowerPathUrl(filePath), profilePaths.getStorageDir());
    }

    public FileCacheEntry lowerPathEntry(String filePath) {
        return new FileCacheEntry(fileUrls().getLowerPathUrl(filePath), profilePaths.getSharedDir());
    }

    public FileCacheEntry directEntry(String filePath) {
        // directEntry and plainEntry are identical: the path is used as the URL unchanged and
        // cached in the default directory; urlEntry differs only by using the shared directory.
        return new FileCacheEntry(filePath, profilePaths.getDefaultDir());
    }

    public FileCacheEntry plainEntry(String filePath) {
        return new FileCacheEntry(filePath, profilePaths.getDefaultDir());
    }

    public FileCacheEntry urlEntry(String filePath) {
        return new FileCacheEntry(filePath, profilePaths.getSharedDir());
    }

    public FileCacheEntry resolvedEntry(String filePath) {
        return new FileCacheEntry(lowerPath(filePath), profilePaths.getDefaultDir());
    }

    public String lowerPath(String filePath) {
        return fileUrls().getLowerPathUrl(filePath);
    }

    public String lowerPath(String filePath, boolean encrypted) {
        return fileUrls(encrypted).getLowerPathUrl(filePath);
    }

    public FileCacheEntry payloadEntry(int size, String filePath) {
        // Payload downloads always use the file URLs for a disabled cache and go to the app-wide
        // temp directory rather than a profile directory.
        return new FileCacheEntry(fileUrls(false).getPayloadUrl(size, filePath), StoragePaths.getTempDirectory());
    }

    public CachedRemoteFile cachedRemote(ProfileSession profile, String url, String errMessage) {
        return new CachedRemoteFile(profile, url, errMessage);
    }

    // The names the callers use for the entries above.

    /** An entry for a full URL (a chat picture or its thumbnail), as plainEntry. */
    public FileCacheEntry getEntry(String url) {
        return plainEntry(url);
    }

    /** An entry for a server path, as lowerPathEntry. */
    public FileCacheEntry getByPath(String filePath) {
        return lowerPathEntry(filePath);
    }

    /** An entry for a server file name, as fileEntry. */
    public FileCacheEntry getByName(String fileName) {
        return fileEntry(fileName);
    }

    /** The cached file of a remote result, as cachedRemote. */
    public CachedRemoteFile fetch(ProfileSession profile, String encoded, String prefix) {
        return cachedRemote(profile, encoded, prefix);
    }

    public NamedCachedRemoteFile namedRemote(ProfileSession profile, String url, String folderName, String defFileName) {
        return new NamedCachedRemoteFile(profile, url, folderName, defFileName);
    }

    public WordAudioFile wordAudio(String word, String fileName, Tag audioTag, ProfileSession profile) {
        return new WordAudioFile(word, fileName, audioTag, profile);
    }

    /**
     * The download of a translation's speech: the address the translator gave for it (a full URL as
     * given, a server path through the current file URLs), kept in the profile's audio directory.
     * The address already names the spoken text and language.
     */
    public FileCacheEntry build(ProfileSession profile, String speechUrl, String sourceCode, String targetCode) {
        String url = Uri.parse(speechUrl).getScheme() != null ? speechUrl : lowerPath(speechUrl);
        return new FileCacheEntry(url, profile.getStorage().getAudioDir());
    }
}
