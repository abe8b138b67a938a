/*
 * Binds a list cell for a suggested user: a name label and an avatar view that the bound
 * AvatarItem2 fills through the ChatAvatarHolder contract. The base class's onBindItem and
 * onUnbindItem hooks cast the item and route to bind and unbind, which register and unregister
 * this cell as the item's avatar holder. A tap on the cell passes the bound item to
 * OnUserSuggestionClickListener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AvatarItem2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public class UserSuggestionItem extends BaseItemView implements View.OnClickListener, ChatAvatarHolder {
    //region Interfaces definition
    public static interface OnUserSuggestionClickListener {
        void onUserSuggestionClicked(AvatarItem2 item);
    }
    //endregion

    //region Fields definition
    private ImageView avatarView;
    private TextView nameView;
    private ProfileSession profileSource;
    private OnUserSuggestionClickListener clickListener;
    //endregion


    public UserSuggestionItem(Context context, ProfileSession profileSource, OnUserSuggestionClickListener clickListener) {
        super(context, R.layout.layout_cell_usersuggestion);
        this.profileSource = profileSource;
        this.clickListener = clickListener;
    }

    @Override
    public ItemView newInstance() {
        // New cells share the same profile session and click listener as this one.
        return new UserSuggestionItem(context, profileSource, clickListener);
    }

    @Override
    protected void onViewCreated() {
        View v = getView();
        this.avatarView = (ImageView) v.findViewById(R.id.imgAva);
        this.nameView = (TextView) v.findViewById(R.id.txtName);
    }

    @Override
    protected void onViewReady() {
        View v = getView();
        v.setBackgroundResource(R.drawable.skin_white_gray_btn);
        v.setOnClickListener(this);
    }

    protected void unbind(AvatarItem2 item) {
        // The null check covers the first bind, when no previous item was held.
        super.onUnbindItem(item);
        if (item != null)
            item.unbindAvatar(this);
    }

    protected void bind(AvatarItem2 item) {
        super.onBindItem(item);
        // Registers this cell so the item can put its avatar into getAvatarView.
        item.bindAvatar(this);
        bindUserName();
    }

    private void bindUserName() {
        if (this.item == null) return;
        this.nameView.setText(((AvatarItem2) this.item).getUserName());
    }

    @Override
    protected void onBindItem(Positioned item) {
        bind((AvatarItem2) item);
    }

    @Override
    protected void onUnbindItem(Positioned item) {
        unbind((AvatarItem2) item);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the cell's root view are reported, and only when a listener was supplied.
        if (view.getId() == getView().getId() && clickListener != null) {
            clickListener.onUserSuggestionClicked((AvatarItem2) this.item);
        }
    }

    @Override
    public ImageView getAvatarView() {
        return this.avatarView;
    }
}
