/*
 * Shows how many entries a trash ChatItemList holds as a "+N" count and, on click, asks the
 * ChatActionListener stored as the tag to clear.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.ChatItemList;

public class TrashChatsController extends ChatItemController2 {
    private ControlTextView txtCount;

    TrashChatsController(ViewGroup parent, int alignId, ConversationItemFactory listener) {
        super(parent, alignId, listener);
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        txtCount = (ControlTextView) parentView.findViewById(R.id.txtTrashChatsCount);
    }

    @Override
    protected void bindChatContent(ChatItemList data) {
        // A null list leaves the previous count text in place.
        if(data == null)
            return;
        // The count is already text via String.valueOf, so 7 entries give "+7" whatever the
        // default locale.
        txtCount.setText(String.format("+%s", String.valueOf(data.getItemCount())));
    }

    @Override
    protected void onClickAction() {
        // The tag must be a ChatActionListener; a null tag throws NullPointerException.
        ChatActionListener actionListener = (ChatActionListener) getTag();
        actionListener.onClear();
    }
}
