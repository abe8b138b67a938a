/*
 * Base class for loaders that turn stored Conversation records into LoadResult objects, each
 * pairing a ChatRoom and its source with a ChatUpdate. Subclasses supply fetchItems. loadItems
 * calls it and records each returned ChatUpdate, so iterating the loader yields every group loaded
 * so far across all calls. The static helpers match parsed users or read-receipt members against
 * MemberRecord maps, stamping the room id and the record id onto the matched objects. Storage
 * access goes through getPrimary(), which comes from ChatHolder and is built from the manager's
 * session.
 */
package com.zenvitor.chat.loader;

import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.ChatHolder;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.callbacks.storage.ContactDao;
import com.zenvitor.chat.callbacks.storage.MessageDao;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.ChatUser;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.ListItem;
import com.zenvitor.chat.conversation.RoomMember;
import com.zenvitor.chat.dispatch.ChatManager;
import com.zenvitor.chat.dispatch.ChatUpdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class BaseChatLoader extends ChatHolder implements Iterable<ChatUpdate> {

    /**
     * Immutable pair of an index and an enabled flag, used as a LoadResult's state.
     */
    public static class ModeFlags {
        public final int index;
        public final boolean enabled;

        public ModeFlags(int index, boolean enabled) {
            this.index = index;
            this.enabled = enabled;
        }
    }

    public static class LoadResult {
        /**
         * Stays null until setState is called.
         */
        private ModeFlags state;
        final public ChatRoom info;
        final public Conversation source;
        public ChatUpdate group;

        LoadResult(String owner, ChatRoom info, Conversation source, Collection<String> keys) {
            this.info = info;
            this.source = source;
            // The group is built from the owner and room, then seeded with the given keys.
            this.group = new ChatUpdate(owner, info);
            this.group.addUsers(keys);
        }

        public ModeFlags getState() {
            return state;
        }

        public void setState(int index, boolean enabled) {
            // Each call replaces the previous state with a new ModeFlags.
            this.state = new ModeFlags(index, enabled);
        }

        public void addMessageId(int messageId) {
            group.addFlag(messageId);
        }

        public void addMessageIds(Collection<Integer> messageIds) {
            group.addOutMessages(messageIds);
        }

        public void setReadId(int messageId) {
            group.addEvent(messageId);
        }

        public void addKey(String key) {
            group.addUser(key);
        }

        public Iterable<String> getKeys() {
            return group.getUsers();
        }
    }

    //######################################################
    //############# V A R I A B L E S ######################

    private final ChatManager manager;
    /**
     * getLocalCache returns this live map itself, so changes made by callers show up here.
     */
    private Map<String, MemberRecord> itemsByKey;
    /**
     * Grows with every loadItems call, and nothing in this class clears it.
     */
    private List<ChatUpdate> loadedItems;
    private Map<String, List<ChatRoomInfo>> pendingByKey;

    //######################################################
    //############# C O N S T R U C T O R ##################

    public BaseChatLoader(ChatManager manager) {
        // manager must be non-null, since its session is read before any field is set.
        super(manager.getSession());

        itemsByKey = new HashMap<String, MemberRecord>();
        loadedItems = new ArrayList<ChatUpdate>();
        pendingByKey = new HashMap<String, List<ChatRoomInfo>>();
        this.manager = manager;
    }

    //######################################################
    //############# P R O P E R T I E S ####################

    protected ChatManager getMemberStore() {
        return manager;
    }

    protected ContactDao getMessageStore() {
        return getPrimary().getPersonDao();
    }

    protected MessageDao getMediaStore() {
        return getPrimary().getMessageDao();
    }

    public Map<String, MemberRecord> getLocalCache() {
        return itemsByKey;
    }

    public abstract boolean getRemoteCache();

    //######################################################
    //############# M E T H O D S ##########################

    protected ChatRoom loadInfo(String memberId) {
        // Looks up the room by member key, passing true where MessageQueue passes false to the
        // same DAO method.
        return getMediaStore().getMessageByKey(memberId, true);
    }

    /**
     * Returns null when usersByName is null or empty, otherwise a list that may be empty. Order
     * follows store, and records without a matching user are skipped. Matched ChatUser objects are
     * modified in place.
     */
    public static List<ChatUser> buildGroups(ChatRoom info, Collection<MemberRecord> store, Map<String, ChatUser> usersByName) {
        List<ChatUser> users;
        if (usersByName != null && usersByName.size() > 0) {
            users = new ArrayList<ChatUser>(usersByName.size());
            // Iterates store rather than the map, so users in the map with no matching record are
            // left out, and a record whose name matches no user is skipped.
            for (MemberRecord record : store) {
                ChatUser user = usersByName.get(record.getName());
                if (user != null) {
                    // Stamps the room id as sort order, the record id as weight and the record
                    // name as key. Example: room 3 with record "bob" of id 7 gives bob sort order
                    // 3, weight 7 and key "bob".
                    user.setSortOrder(info.getId());
                    user.setWeight(record.getId());
                    user.setKey(record.getName());
                    users.add(user);
                }
            }
        } else
            users = null;
        return users;
    }

    public static Map<String, ChatUser> resetDeliveryState(Conversation item) {
        Map<String, ChatUser> users;
        // Parses the conversation's data string and returns its users map. Empty data or a parse
        // failure yields a fresh empty map instead.
        String data = item.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                users = new com.zenvitor.chat.conversation.ChatSettings(data).getUsers();
            } catch (Exception e) {
                users = new HashMap<>();
            }
        } else {
            users = new HashMap<>();
        }
        return users;
    }

    protected static List<RoomMember> buildRecords(ChatRoom info, Conversation source, Map<String, MemberRecord> store) {
        // Keeps only the read-receipt members whose key appears in store. The kept member objects
        // are changed in place.
        List<RoomMember> members = source.getReadReceipt().getMembers();
        List<RoomMember> kept = new ArrayList<RoomMember>(members.size());
        for (RoomMember member : members) {
            MemberRecord record = store.get(member.getKey());
            if (record != null) {
                // Stamps the room id as position and the record id as count, the same pair
                // buildGroups writes as sort order and weight.
                member.setPosition(info.getId());
                member.setCount(record.getId());
                kept.add(member);

                // Copies the member's last view id onto the room's own entry for that member,
                // which is looked up by the record name rather than the member key.
                ListItem user = info.getMember(record.getName());
                if (user != null)
                    user.kind = member.getLastViewId();

            }
        }
        return kept;
    }

    protected static List<ChatUser> buildGroupList(ChatRoom info, Map<String, MemberRecord> store, Map<String, ChatUser> resultData) {
        // Unlike buildGroups, this never returns null. It looks up records by the result map's
        // keys, and its order follows that map's iteration.
        List<ChatUser> users = new ArrayList<ChatUser>(resultData.size());
        for (Map.Entry<String, ChatUser> resultEntry : resultData.entrySet()) {
            MemberRecord record = store.get(resultEntry.getKey());
            if (record != null) {
                ChatUser user = resultEntry.getValue();
                user.setSortOrder(info.getId());
                user.setWeight(record.getId());
                user.setKey(record.getName());
                users.add(user);
            }
        }
        return users;
    }

    protected abstract List<LoadResult> fetchItems(List<Conversation> dialogs) throws DBaseException;

    public List<LoadResult> loadItems(List<Conversation> dialogs) throws DBaseException {
        // A null result is returned as it is, and nothing is recorded.
        List<LoadResult> res = fetchItems(dialogs);
        if (res != null)
            for (LoadResult item : res)
                loadedItems.add(item.group);
        return res;
    }

    //######################################################
    //############# I M P L E M E N T ######################

    @Override
    public Iterator<ChatUpdate> iterator() {
        // This is the live list, so calling loadItems while iterating throws
        // ConcurrentModificationException.
        return loadedItems.iterator();
    }

}
