/*
 * A list row that works as a single footer button. The whole row view is the click target, and
 * each click goes to the ButtonListener stored as the holder's tag. The row cannot be swiped, has
 * no avatar, and does nothing on refresh.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.servers.chat.ChatListItem;

public class ActionButtonHolder extends BaseItemViewHolder<ChatListItem> implements View.OnClickListener, ChatViewSession {
    ActionButtonHolder(ViewGroup _parent, int _id) {
        super(_parent, _id);
        getView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is cast straight to ButtonListener, so anything stored there must implement it
        // or be null.
        ButtonListener event = (ButtonListener)getTag();
        if (event == null)
            return;

        event.onFooterClicked();
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public ImageView getAvatarView() {
        return null;
    }

    public interface ButtonListener extends ProfileActionListener {
        void onFooterClicked();
    }
}
