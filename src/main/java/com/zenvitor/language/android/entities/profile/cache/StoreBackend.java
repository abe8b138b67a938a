package com.zenvitor.language.android.entities.profile.cache;

/**
 * Where ProfileStore keeps what it stores. ProfileStore holds its DefaultStore through this type.
 */
public interface StoreBackend {
    /**
     * Keeps the chat's partner as a contact of the user userId.
     */
    void saveContact(com.zenvitor.language.android.servers.chat.ChatBaseHost chat, String userId);
}
