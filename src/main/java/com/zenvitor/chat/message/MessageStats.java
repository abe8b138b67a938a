/*
 * Snapshot of a ListItem plus a fixed height, exposed through Sized as width (size), height and
 * depth (position). Fields are copied at construction, so later reassignment of the source item's
 * fields is not seen.
 */
package com.zenvitor.chat.message;

import com.zenvitor.chat.conversation.ListItem;

public class MessageStats extends ListItem implements Sized {
    private final int limit;

    public MessageStats(int height, ListItem listItem) {
        limit = height;
        size = listItem.size;
        kind = listItem.kind;
        label = listItem.label;
        position = listItem.position;
    }

    @Override
    public int getWidth() {
        return size;
    }

    @Override
    public int getHeight() {
        return limit;
    }

    @Override
    public int getDepth() {
        return position;
    }
}
