/*
 * Chat message list adapter that diffs new item lists against the current one by stable id and by
 * isSameItem content. The diff runs on the calling thread, or through AsyncDiffAdapter's queue
 * when a background handler is present. Changed messages carry PAYLOAD_CHANGE, and refreshByIds
 * marks messages from the given profiles delivered and renotifies their rows with PAYLOAD_FILTER.
 */
package com.zenvitor.language.android.adapters;

import android.os.Handler;

import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.controllers.ChatViewTypeFactory;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatAdapter extends AsyncDiffAdapter<ChatViewSession, ChatViewTypeFactory, ChatListItem> {
    /**
     * Payload tokens compared by identity; each is a distinct Object with no content.
     */
    public static final Object PAYLOAD_CHANGE = new Object();
    public static final Object PAYLOAD_REFRESH = new Object();
    public static final Object PAYLOAD_FILTER = new Object();

    public ChatAdapter(Handler backgroundHandler, ChatViewTypeFactory viewFactory) {
        super(backgroundHandler, viewFactory, 1024);
        setHasStableIds(true);
    }

    public void setItems(List<ChatListItem> items, boolean firstTime) {
        setItemsWithCallback(items, firstTime, null);
    }

    public void setItemsWithCallback(final List<ChatListItem> items, boolean firstTime, PositionListener listener) {
        // The first load is diffed without move detection, and later loads detect moves.
        boolean detectMoves = !firstTime;
        NotifyingDiffCallback callback = new NotifyingDiffCallback(this, detectMoves, listener);
        // With no handler, the diff is computed and dispatched synchronously here.
        if (getHandler() == null) {
            dispatchDiff(items, callback, detectMoves);
        }else {
            enqueueUpdate(items, callback, detectMoves);
        }
    }

    public void refreshByIds(Collection<String> ids) {
        // Null or empty ids return before any row is scanned.
        if (ids == null || ids.isEmpty())
            return;
        notifyMatching(new IdMatcher(ids), PAYLOAD_FILTER);
    }

    @Override
    protected DiffCallback<ChatListItem> createDiffCallback(List<ChatListItem> oldItems, List<ChatListItem> newItems) {
        return new ChatDiffCallback(oldItems, newItems);
    }

    //Diff
    private static class ChatDiffCallback extends DiffCallback<ChatListItem> {
        ChatDiffCallback(List<ChatListItem> items1, List<ChatListItem> items2) {
            super(items1, items2);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).isSameItem(newItems.get(newItemPosition));
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // Every content change is reported with the same token, so bound views receive a
            // payload list rather than a full rebind.
            return PAYLOAD_CHANGE;
        }
    }

    private static class IdMatcher extends BaseListAdapter.Matcher2<ChatListItem> {
        private Set<String> ids;

        IdMatcher(Collection<String> ids) {
            // The ids are copied into a HashSet so each lookup during the scan takes constant
            // time.
            this.ids = new HashSet<>(ids);
        }

        @Override
        boolean matches(ChatListItem item) {
            // Only selectable items are treated as ChatMessageItem2; other items never match.
            if (!item.isSelectable())
                return false;
            final ChatMessageItem2 message = (ChatMessageItem2) item;
            if (!ids.contains(message.getProfile().getId()))
                return false;
            // Matching marks the message delivered as a side effect, before its row is notified.
            message.markDelivered();
            return true;
        }
    }
}
