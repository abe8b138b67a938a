/*
 * Sorted chat list adapter whose SortedList keeps items in descending item-id order. setItems
 * merges a batch into the list and reports the lowest index where anything was inserted. Rows
 * without a factory view fall back to the empty-item layout.
 */
package com.zenvitor.language.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatCallback;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.ui.holders.ItemHolder;
import com.zenvitor.language.android.wallet.transfer.WalletReceiverViewFactory;

import java.util.List;

public class ChatListAdapter extends SortedBaseAdapter {

    public ChatListAdapter(WalletReceiverViewFactory viewFactory) {
        super(ChatListItem.class, viewFactory, 100);
        setHasStableIds(true);
    }

    @Override
    protected SortedListAdapterCallback createCallback(RecyclerView.Adapter adapter) {
        return createSortCallback(adapter);
    }

    @Override
    protected ItemView createView(ViewGroup parent) {
        return createEmptyView(parent);
    }

    protected SortedMinPositionCallback<ChatListItem> createSortCallback(RecyclerView.Adapter adapter) {
        return new SortedMinPositionCallback<ChatListItem>(adapter) {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByItemId((ChatListItem) o1, (ChatListItem) o2);
            }

            public int compareByItemId(ChatListItem o1, ChatListItem o2) {
                // The arguments are reversed for descending order: ids 10 and 20 give
                // Long.compare(20, 10) = 1, so 20 sorts before 10.
                return Long.compare(o2.getItemId(), o1.getItemId());
            }
        };
    }

    public int setItems(List<ChatListItem> items) {
        SortedMinPositionCallback<ChatListItem> callback = (SortedMinPositionCallback<ChatListItem>)getCallback();
        // Reset so the returned index reflects only this batch.
        callback.resetMinPosition();
        // A null list adds nothing, and the method then returns -1.
        if (items != null)
            addAll(items);
        // The lowest insertion index from this batch, or -1 when nothing was inserted.
        return callback.getMinPosition();
    }

    protected ChatCallback createEmptyView(ViewGroup parent) {
        return ItemHolder.createChatItem(parent, R.layout.list_item_empty);
    }
}
