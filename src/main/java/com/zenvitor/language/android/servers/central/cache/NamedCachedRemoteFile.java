/*
 * Gives a CachedRemoteFile a fixed key so it can serve as a DownloadTask. The file location still
 * comes from the prefix and the encoded hash, and reset does nothing.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.servers.central.download.DownloadTask;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class NamedCachedRemoteFile extends CachedRemoteFile implements DownloadTask{

    private final String name;

    public NamedCachedRemoteFile(ProfileSession profile, String name, String encoded, String prefix) {
        super(profile, encoded, prefix);
        this.name = name;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void reset() {

    }
}
