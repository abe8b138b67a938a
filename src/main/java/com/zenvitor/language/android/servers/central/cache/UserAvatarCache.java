/*
 * Uploads media as a user avatar by fixing the remote relative path to "useravatars".
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.language.android.servers.central.media.MediaRequest;

public class UserAvatarCache extends RemoteUploader {

    public UserAvatarCache(MediaRequest media) {
        super(media, "useravatars");
    }

}
