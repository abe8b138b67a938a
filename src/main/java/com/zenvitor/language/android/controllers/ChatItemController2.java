package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.ChatListItem;

import java.util.List;

/**
 * Base for chat list rows: name, unread badge and avatar, plus content supplied by subclasses.
 */
public abstract class ChatItemController2 extends ChatItemViewHolder<ChatListItem>
        implements View.OnClickListener, ChatViewSession {
    protected TextView txtName;
    private TextView txtBadge;
    protected ImageView imgAva;
    private final ConversationItemFactory listener;

    ChatItemController2(ViewGroup parent, int alignId, ConversationItemFactory listener) {
        super(parent, alignId);
        this.listener = listener;

        // Called again after the super constructor has already run initViews; it only repeats the
        // same lookups and listener.
        initViews(getView());

        // The whole row and the avatar both route clicks to onClickAction.
        bindClick();
    }

    @Override
    public void initViews(View parentView) {
        imgAva = (ImageView) parentView.findViewById(R.id.imgAva);
        imgAva.setOnClickListener(this);

        txtName = (TextView) parentView.findViewById(R.id.txtName);

        txtBadge = (TextView) parentView.findViewById(R.id.txtBadge);
    }

    protected void bindClick() {
        getView().setOnClickListener(this);
    }

    protected void bindChatItem(ChatListItem data) {
        super.onModelBound(data);
        data.bindItem(this);
        // The bound item must be a ChatItemList, otherwise ClassCastException.
        bindChatText((ChatItemList) data);
    }

    protected void bindChatBase(ChatListItem itemData) {
        // Unbinds the incoming item from this holder before onModelBound binds it again, so it is
        // not bound twice.
        super.onModelChanging(itemData);
        if (itemData != null)
            itemData.unbindItem(this);
    }

    ConversationItemFactory getListener() {
        return listener;
    }

    @Override
    protected void onModelBound(ChatListItem itemData) {
        bindChatItem(itemData);
    }

    @Override
    protected void onModelChanging(ChatListItem itemData) {
        bindChatBase(itemData);
    }

    protected void bindChatText(ChatItemList data) {
        txtName.setText(data.getDisplayText());
        bindBadge(data);
        bindChatContent(data);
    }

    protected void bindBadge(ChatItemList data) {
        int unread = data.getVisibleCount();
        if (unread > 0) {
            txtBadge.setText(String.valueOf(unread));
            txtBadge.setVisibility(View.VISIBLE);
        } else {
            txtBadge.setText(null);
            txtBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        onClickAction();
    }

    @Override
    public ImageView getAvatarView() {
        return imgAva;
    }

    @Override
    public void bindPayloads(List payloads) {
        super.bindPayloads(payloads);
        if (payloads == null) {
            return;
        }
        // Handles only the first payload it recognizes: CHANGE rebinds name, badge and content,
        // REFRESH rebinds only the badge.
        for (Object payload : payloads) {
            if (ChatAdapter.PAYLOAD_CHANGE.equals(payload)) {
                ChatItemList itemList = (ChatItemList) getModel();
                if (itemList != null)
                    bindChatText(itemList);
                break;
            }
            if (ChatAdapter.PAYLOAD_REFRESH.equals(payload)) {
                ChatItemList itemList = (ChatItemList) getModel();
                if (itemList != null)
                    bindBadge(itemList);
                break;
            }
        }
    }

    protected abstract void bindChatContent(ChatItemList data);

    protected abstract void onClickAction();

    @Override
    public void refresh() {

    }
}
