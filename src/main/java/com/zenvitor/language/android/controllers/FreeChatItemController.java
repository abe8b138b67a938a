/*
 * Shows one chat entry as a small avatar tile inflated from control_freechatitemsimple. When
 * bound, the entry binds itself to this holder as its ChatViewSession, and the tile background is
 * then chosen from the gender the entry reports. GroupedChatItemsController builds these tiles and
 * calls bindChatItem directly, so on that path bindModel never runs and no model is stored.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

public class FreeChatItemController extends ChatItemViewHolder<ChatListItem> implements ChatViewSession {
    private final ConversationItemFactory listener;

    private ImageView avatarView;

    FreeChatItemController(ViewGroup parent, ConversationItemFactory listener)
    {
        super(parent, R.layout.control_freechatitemsimple);
        this.listener = listener;
        // Runs after the super constructor, so avatarView is still null during initViews and
        // bindViews.
        findViews();
    }

    public void findViews()
    {
        avatarView = (ImageView) getView().findViewById(R.id.imgAva);
    }

    @Override
    protected void onModelBound(ChatListItem itemData)
    {
        bindChatItem(itemData);
    }

    protected void bindChatItem(ChatListItem itemData)
    {
        super.onModelBound(itemData);
        itemData.bindItem(this);
        // Any ChatListItem that is not a ChatMessageItem2 throws ClassCastException here.
        applyAvatarBackground((ChatMessageItem2) itemData);
    }

    private void applyAvatarBackground(ChatMessageItem2 data)
    {
        ChatEnums.Gender gender = data.getContent();
        final View view = getView();
        // A null or any other gender falls through to the neutral avatar; the background goes on
        // the whole root view, not on avatarView.
        if(gender == ChatEnums.Gender.MALE)
            view.setBackgroundResource(R.drawable.ic_chat_mini_avatar_male);
        else if(gender == ChatEnums.Gender.FEMALE)
            view.setBackgroundResource(R.drawable.ic_chat_mini_avatar_female);
        else
            view.setBackgroundResource(R.drawable.ic_chat_mini_avatar_none);
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void refresh() {

    }
}
