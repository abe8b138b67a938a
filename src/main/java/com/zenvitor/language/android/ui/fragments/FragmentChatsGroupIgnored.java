/*
 * Shows the snapshot's sent-item group on the blocked-chats screen, inflated from the
 * ignored-group layout.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;

public class FragmentChatsGroupIgnored extends FragmentChatsGroupBlocked {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_ignored_group, container, false);
    }

    @Override
    protected ChatItemList getGroup(ChatSnapshot chatSession) {
        return chatSession.getSentItem();
    }
}
