/*
 * Shows the snapshot's trailing-item group on the chat group screen, inflated from the trash-group
 * layout.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;

public class FragmentChatsGroupTrash extends FragmentChatsGroup {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_trash_group, container, false);
    }

    @Override
    protected ChatItemList getChatGroup(ChatSnapshot chatSession) {
        return chatSession.getTrailingItem();
    }

    /**
     * Returning true adds the chat settings item to this screen's action menu.
     */
    @Override
    boolean showPreferences() {
        return true;
    }
}
