/*
 * Gives the database managers their folders, opens and closes connections per profile id, and
 * exposes the caches. DatabaseManager builds its default path from getRootFolder,
 * SharedCacheDatabaseManager uses getUserFolder, and ItemDatabaseManager puts its file under
 * getCacheFolder.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import com.zenvitor.language.android.data_access_layer.cache.ChatItemCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatMessageCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatRoomCache;
import com.zenvitor.language.android.data_access_layer.cache.ProfileCache;

/**
 * Access point for database connections, their folders and caches.
 */
public interface DatabaseProvider {

    /**
     * The return type is the common library's DatabaseProvider interface, which only shares this
     * interface's simple name.
     */
    com.zenvitor.android.common.database.DatabaseProvider getDatabase(int id);

    String getUserFolder();

    String getRootFolder();

    /**
     * The manager passed in decides the file name, folder and helper of the connection opened for
     * the profile id.
     */
    com.zenvitor.android.common.database.DatabaseProvider openDatabase(int idProfile, DatabaseManager manager);

    void closeDatabase(int idProfile);

    String getCacheFolder();

    ProfileCache getCacheStore();

    ChatItemCache getChatItemCache();

    ChatMessageCache getCacheHandle();

    ChatRoomCache getChatRoomCache();
}
