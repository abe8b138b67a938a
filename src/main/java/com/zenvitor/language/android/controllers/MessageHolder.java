/*
 * Shows one moment notification row with an avatar, a notification text and a date, and forwards
 * taps to the MessageListener kept in the holder's tag. onModelBound sets this holder as the
 * item's avatar listener and fills the text and the date. refreshUi rebuilds only the text, and a
 * first payload equal to BaseModelHolder.payloadMarker rebuilds only the date. Row taps on a
 * moment with activity type 1, and avatar taps, open the profile unless the item is banned, in
 * which case a short toast is shown instead. Other row taps open the message.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentNotificationItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.List;

public class MessageHolder extends BaseItemViewHolder<MomentItem> implements View.OnClickListener, MomentsSectionView, com.zenvitor.language.android.controllers.moments.MomentChatItem {
    private ImageView avatarView;
    private TextView messageView;
    private TextView dateView;
    private MomentsSectionFactory listener;

    MessageHolder(ViewGroup _parent, int _id) {
        super(_parent, _id);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        avatarView = (ImageView) v.findViewById(R.id.imgAva);
        messageView = (TextView) v.findViewById(R.id.txtText);
        dateView = (TextView) v.findViewById(R.id.txtDate);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // The row and the avatar share onClick, which tells them apart by view id.
        v.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onModelChanging(MomentItem _old) {
        super.onModelChanging(_old);
        MomentNotificationItem model = (MomentNotificationItem)_old;
        if (model != null)
            ((ProfileItem)model).setListener(this);
    }

    @Override
    protected void onModelBound(MomentItem _model) {
        super.onModelBound(_model);
        // The cast requires every bound MomentItem to be a MomentNotificationItem.
        MomentNotificationItem model = (MomentNotificationItem)_model;
        model.setAvatarListener(this);
        bindText(model);
        bindDate(model);
    }

    private void bindText(MomentNotificationItem _item) {
        // With a null item the current text stays, so refreshUi does nothing when no model is
        // bound.
        if (_item == null)
            return;
        messageView.setText(_item.buildNotificationText());
    }

    @Override
    public void bindPayloads(List _payloads) {
        // Only the first payload is checked, and the list must hold at least one entry because
        // get(0) is read directly. A match redraws only the date, leaving the text as it is.
        if (BaseModelHolder.payloadMarker.equals(_payloads.get(0)))
            bindDate(getItem());
    }

    public MomentNotificationItem getItem() {
        return (MomentNotificationItem)super.getModel();
    }

    @Override
    public void refreshUi() {
        bindText(getItem());
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    public MessageListener getListener() {
        // The tag holds the listener, and the cast requires it to be a MessageListener or null.
        return (MessageListener)super.getTag();
    }

    @Override
    public void onClick(View v) {
        MessageListener event = getListener();
        if (event == null)
            return;

        MomentNotificationItem item = getItem();
        if (item == null)
            return;

        // Row taps branch on activity type. Type 1 opens the profile after the banned check, and
        // any other type opens the message with no banned check. Avatar taps always pass the
        // banned check before opening the profile.
        if (v.getId() == getView().getId()) {
            if (item.getMoment().getActivityType() == 1) {
                if (!checkDeleted(item))
                    event.onProfileClicked(item.getProfileBean());
            } else
                event.onMessageClicked(item);
        } else if (v.getId() == avatarView.getId() && !checkDeleted(item))
            event.onProfileClicked(item.getProfileBean());
    }

    private boolean checkDeleted(MomentNotificationItem _item) {
        // A banned item shows a short toast through the application context and returns true,
        // which stops the caller from opening the profile.
        if (_item.isBanned()) {
            Toast.makeText(ProgramAccess.getApplicationContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void bindDate(MomentNotificationItem item) {
        // A null item keeps the shown date, so a payload update with no bound model changes
        // nothing.
        if (item == null)
            return;
        dateView.setText(item.getFormattedDate());
    }

    @Override
    public void setSectionFactory(MomentsSectionFactory factory) {
        listener = factory;
    }

    public interface MessageListener extends MomentsItemMarker {
        void onMessageClicked(MomentNotificationItem _item);
        void onProfileClicked(ProfileBasics _profile);
    }
}
