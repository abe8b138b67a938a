/*
 * Hands the chat library its storage objects for one profile session. Contact lookups go through a
 * ChatDataAdapter over the profile cache; every other DAO is fetched from the session's data
 * access each time it is asked for.
 */
package com.zenvitor.language.android.entities.chat.data.storage;

import com.zenvitor.language.android.entities.profile.ProfileDataAccess2;

import com.zenvitor.chat.callbacks.storage.ContactDao;
import com.zenvitor.chat.callbacks.storage.DaoProvider;
import com.zenvitor.chat.callbacks.storage.IdDao;
import com.zenvitor.chat.callbacks.storage.ItemDao;
import com.zenvitor.chat.callbacks.storage.MessageDao;
import com.zenvitor.chat.callbacks.storage.PartDao;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ChatDataProvider extends ServiceBase implements DaoProvider {
    /**
     * Field initializers run after super(vm) returns, so this relies on ServiceBase having stored
     * the session before getDatabase is called; the adapter is built once per provider.
     */
    private final ChatDataAdapter adapter = new ChatDataAdapter(getDatabase().getProfileCache());

    public ChatDataProvider(ProfileSession vm) {
        super(vm);
    }

    @Override
    public ContactDao getPersonDao() {
        return adapter;
    }

    @Override
    public MessageDao getMessageDao() {
        return getDatabase().getFriends();
    }

    @Override
    public ItemDao getItemDao() {
        return getDatabase().getChatItemDao();
    }

    @Override
    public PartDao getContactDao() {
        return getDatabase().getMessages();
    }

    @Override
    public IdDao getIdDao() {
        // This returns the same object that getItemDao returns.
        return getDatabase().getChatItemDao();
    }

    /**
     * The session's DAOs: ChatRoomDao is the MessageDao, ChatItemDao the ItemDao and the IdDao,
     * MessageDecorDao the PartDao.
     */
    private ProfileDataAccess2 getDatabase() {
        return getProfileSession().getDataAccess();
    }
}
