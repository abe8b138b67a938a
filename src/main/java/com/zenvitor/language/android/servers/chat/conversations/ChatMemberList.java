/*
 * Member list of ChatRecord entries that finds the owner and the moderator by role code, 1 and 3
 * respectively, compared against each record's getVersion.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.entities.relations.ChatRecord;

import java.util.Collection;
import java.util.List;

public class ChatMemberList extends ItemList<ChatRecord> {
    public ChatMemberList(List<ChatRecord> items) {
        super(items);
    }

    /**
     * Linear scan that returns the first match in list order, or null when no record has the role
     * or the list is empty.
     */
    private static ChatRecord findByRole(Collection<ChatRecord> items, int role) {
        for (ChatRecord item : items) {
            if (item.getVersion() == role) {
                return item;
            }
        }
        return null;
    }

    public ChatRecord getOwner() {
        return findByRole(getItems(), 1);
    }

    public ChatRecord getModerator() {
        return findByRole(getItems(), 3);
    }
}
