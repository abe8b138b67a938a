/*
 * Shows a contact row with an avatar, a name and a nationality flag. Only a tap on the avatar is
 * reported, as a profile action to the ProfileActionListener kept in the holder's tag. The
 * constructor looks up the views itself. onModelBound registers the holder with the
 * ChatTimedMessage model and fills the row, and onModelChanging unregisters it from the previous
 * model. A PAYLOAD_FILTER payload reruns the full bind.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.chatitem.ChatTimedMessage;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.servers.chat.ChatListItem;

import java.util.List;

public class ContactHolder extends BaseItemViewHolder<ChatListItem> implements View.OnClickListener, ChatViewSession {
    private ImageView avatarView;
    private TextView nameView;
    private ImageValueViewHolder nationalityView;

    ContactHolder(ViewGroup _parent, int _id) {
        super(_parent, _id);
        // The views are looked up here, so avatarView and the others are set before any model is
        // bound.
        initViews(getView());
    }

    @Override
    protected void initViews(View v) {
        avatarView = (ImageView)v.findViewById(R.id.imgAva);
        avatarView.setOnClickListener(this);
        nameView = (TextView)v.findViewById(R.id.txtName);
        nationalityView = new ImageValueViewHolder((ImageView)v.findViewById(R.id.imgNationality));
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onModelBound(ChatListItem _model) {
        super.onModelBound(_model);
        // The cast requires every model shown in this row to be a ChatTimedMessage.
        ChatTimedMessage model = (ChatTimedMessage)_model;
        model.bindItem(this);
        nameView.setText(model.getDisplayText());
        CountryFlagItem nationality = model.getStatus();
        // Both branches bind the status value as it is, so a null status reaches the flag holder
        // as null.
        if (nationality != null)
            nationalityView.bind(nationality);
        else
            nationalityView.bind(null);
    }

    @Override
    protected void onModelChanging(ChatListItem _old) {
        super.onModelChanging(_old);
        ((ChatTimedMessage)_old).unbindItem(this);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void refresh() {
    }

    public ChatTimedMessage getProfile() {
        return (ChatTimedMessage)super.getModel();
    }

    @Override
    public void onClick(View v) {
        ProfileActionListener event = (ProfileActionListener)getTag();
        if (event == null)
            return;

        ChatTimedMessage model = getProfile();
        if (model == null)
            return;

        // Only the avatar is wired to this listener, and it always passes the fixed value 7 as the
        // second argument of onProfileAction.
        if (v.getId() == avatarView.getId())
            event.onProfileAction(model.getProfile(), 7);
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void bindPayloads(List payloads) {
        super.bindPayloads(payloads);
        ChatTimedMessage model = getProfile();
        if (payloads == null || model == null)
            return;

        // Each PAYLOAD_FILTER entry in the list reruns onModelBound, which fills the row again and
        // registers the holder with the model again.
        for (Object payload : payloads) {
            if (ChatAdapter.PAYLOAD_FILTER.equals(payload)) {
                onModelBound(model);
            }
        }
    }
}
