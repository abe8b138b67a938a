/*
 * Wraps a chat conversation item as a row of the receiver list: list identity, order, text and
 * session binding are passed straight to the wrapped ChatMessageItem2. The TransferReceiverSource
 * supplies the user id that decides whether this row is the selected one.
 */
package com.zenvitor.language.android.wallet.transfer;

import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

public class TransferContact implements ChatListItem {
    private final ChatMessageItem2 item;
    private final TransferReceiverSource source;

    public TransferContact(TransferReceiverSource source, ChatMessageItem2 item) {
        this.source = source;
        this.item = item;
    }

    @Override
    public boolean isSameItem(ChatListItem chatListItem) {
        // Reports no contact as matching another, whatever their ids.
        return false;
    }

    @Override
    public long getStableId() {
        return item.getStableId();
    }

    @Override
    public int getSortOrder() {
        return item.getSortOrder();
    }

    @Override
    public long getItemId() {
        return item.getItemId();
    }

    @Override
    public void bindItem(ChatViewSession chatViewSession) {
        item.bindItem(chatViewSession);
    }

    @Override
    public void unbindItem(ChatViewSession chatViewSession) {
        item.unbindItem(chatViewSession);
    }

    @Override
    public CharSequence getDisplayText() {
        return item.getDisplayText();
    }

    public String getReceiverName() {
        return item.getProfile().getUserId();
    }

    public boolean isSelf() {
        // With ReceiverPickerController as the source, the compared id is that of its selected
        // receiver.
        return source.getUserId().equals(getReceiverName());
    }

    public ProfileDetails getProfile() {
        return item.getProfile();
    }

    public TransferContact copy() {
        // Makes a new wrapper around the same item and source; the item itself is shared, not
        // duplicated.
        return new TransferContact(source, item);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
