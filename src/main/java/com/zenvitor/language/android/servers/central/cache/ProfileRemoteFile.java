/*
 * Downloads the profile file cache's entry with the given name. The constructor can throw, either
 * from fileEntry or from the DownloadItem constructor.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ProfileRemoteFile extends DownloadItem {

    private final ProfileSession profile;

    public ProfileRemoteFile(ProfileSession profile, String name) throws Exception {
        super(profile.getFileCache().fileEntry(name));

        this.profile = profile;
    }
}
