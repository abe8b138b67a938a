/*
 * Holds an owner name, a mutable flagged marker and a list of ChatRoomInfo entries. Only entries
 * whose type passes MessageTypes.isExtendedCode are kept, and the rest are dropped without notice.
 * Iteration runs over the kept entries in the order they were added.
 */
package com.zenvitor.chat.dispatch;

import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.MessageTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MessageGroup implements Iterable<ChatRoomInfo> {

    private final List<ChatRoomInfo> items;
    private final String owner;
    private boolean flagged;

    public MessageGroup(String owner, Collection<? extends ChatRoomInfo> items) {
        // The list must exist before addItems runs, because addItems appends to it.
        this.items = new ArrayList<ChatRoomInfo>();
        this.owner = owner;
        addItems(items);
    }

    public void addItems(Collection<? extends ChatRoomInfo> items) {
        for (ChatRoomInfo item : items)
            addItem(item);
    }

    public void addItem(ChatRoomInfo entry) {
        // Entries of other types are ignored silently.
        if (MessageTypes.isExtendedCode(entry.getType()))
            items.add(entry);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flag) {
        this.flagged = flag;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * This can stay true after adding entries, if every one of them failed the type filter.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<ChatRoomInfo> iterator() {
        return items.iterator();
    }

}
