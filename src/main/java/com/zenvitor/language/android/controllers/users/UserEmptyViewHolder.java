/*
 * A placeholder user row with no avatar and no data to refresh. A tap anywhere on it calls
 * onEmptyItemClicked on the UserActions held in its tag, so the holder's tag must hold a
 * UserActions before it is tapped.
 */
package com.zenvitor.language.android.controllers.users;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;
import com.zenvitor.language.android.controllers.moments.MomentChatItem;

public class UserEmptyViewHolder extends BaseItemViewHolder<UserProfileItem> implements View.OnClickListener, UserItemView, MomentChatItem {

    UserEmptyViewHolder(ViewGroup parent) {
        super(parent, R.layout.layout_useritemdashempty);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The whole row is the click target.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only clicks whose id matches the root view's id are passed on.
        if (v.getId() == getView().getId())
            ((UserActions) getTag()).onEmptyItemClicked();
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public ImageView getAvatarView() {
        return null;
    }
}
