package com.zenvitor.language.android.entities.chat.data.storage;

import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.callbacks.storage.ContactDao;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes UserProfileCache through the ContactDao interface. Every list or map result is copied
 * into a new collection.
 */
public class ChatDataAdapter implements ContactDao {
    private final UserProfileCache dataSource;

    public ChatDataAdapter(UserProfileCache dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public MemberRecord getContact(String id) {
        return dataSource.getProfile(id);
    }

    @Override
    public List<MemberRecord> getContacts(List<Integer> ids) {
        // The caller gets its own ArrayList. Changing it does not touch what getProfilesByIds
        // returned. A null from the cache makes addAll throw NullPointerException.
        List<MemberRecord> records = new ArrayList<>();
        records.addAll(dataSource.getProfilesByIds(ids));
        return records;
    }

    @Override
    public Map<String, MemberRecord> getContactsByName(List<String> uids) {
        Map<String,MemberRecord> contacts = new HashMap<>();
        // The logins the message store lacks: fetched from the server and stored (getProfilesAndSave), so a
        // conversation a new pal opened keeps its messages. A null result makes putAll throw.
        contacts.putAll(dataSource.getProfilesAndSave(uids));
        return contacts;
    }

    @Override
    public Map<String, MemberRecord> getContactMap(int conversationId) {
        // The result is keyed as the cache returns it for this conversation id.
        Map<String,MemberRecord> contacts = new HashMap<>();
        contacts.putAll(dataSource.getProfilesMapByParentId(conversationId));
        return contacts;
    }
}
