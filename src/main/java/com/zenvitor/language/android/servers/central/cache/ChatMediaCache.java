/*
 * Builds uploaders that send chat media into the "chatmedia" remote folder. The constructor is
 * private, so instances come only from the static factories.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.language.android.servers.central.media.MediaRequest;

public class ChatMediaCache extends RemoteUploader {

    private ChatMediaCache(MediaRequest media, String relativePath) {
        super(media, relativePath);
    }

    public static ChatMediaCache createChatMedia(MediaRequest media) {
        return new ChatMediaCache(media, "chatmedia");
    }

    /**
     * Produces the same configuration as createChatMedia.
     */
    public static ChatMediaCache createChatMediaCopy(MediaRequest media) {
        return new ChatMediaCache(media, "chatmedia");
    }

    public static ChatMediaCache createChatMediaAlt(MediaRequest media) {
        return new ChatMediaCache(media, "chatmedia");
    }

}
