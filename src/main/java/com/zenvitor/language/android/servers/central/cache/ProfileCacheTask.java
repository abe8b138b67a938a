/*
 * Downloads a FileCacheEntry for a profile and saves it through ProfileStreamCache, so every
 * successful save is followed by thumbnail creation with the supplied Size helper. A new saver is
 * built on each getStreamSaver call, carrying the same profile and helper.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.StreamSaver;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.Size;

public class ProfileCacheTask extends DownloadItem {

    private final ProfileSession profile;
    private final Size helper;

    public ProfileCacheTask(ProfileSession profile, FileCacheEntry file, Size helper) throws Exception {
        super(file);
        this.profile = profile;
        this.helper = helper;
    }

    public Size getHelper() {
        return helper;
    }

    @Override
    protected StreamSaver getStreamSaver() {
        return new ProfileStreamCache(profile, getHelper());
    }
}
