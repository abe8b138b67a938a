/*
 * Row view for a moment notification, showing an avatar, the notification text and a time-ago
 * label. onViewCreated looks up the child views, and onViewReady makes the whole row and the
 * avatar clickable. Both clicks go through onClick and are forwarded to a NoticeListener. Binding
 * fills the text through bindMessage and the date through pausePlayback, while refreshUi re-reads
 * only the text. newInstance returns a fresh row that shares the same profile and listener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentNotificationItem2;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentPausable;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.android.common.text.Positioned;

public class NoticeListItem extends BaseItemView implements View.OnClickListener, MomentPausable {

    /**
     * Both callbacks receive the currently bound item, which may be null if a click arrives before
     * any bind.
     */
    public interface NoticeListener {
        public void onNoticeClick(MomentNotificationItem2 item);
        public void onNoticeAvatarClick(MomentNotificationItem2 item);
    }

    private ProfileSession profile;
    private ImageView avatar;
    private TextView messageText;
    private TextView dateText;
    private NoticeListener listener;

    public NoticeListItem(Context context, ProfileSession profile, NoticeListener listener)
    {
        super(context, R.layout.layout_eq_notice);
        this.profile = profile;
        this.listener = listener;
    }

    @Override
    public ItemView newInstance() {
        return new NoticeListItem(context, profile, listener);
    }

    @Override
    protected void onViewCreated() {
        final View view = getView();
        avatar = (ImageView)view.findViewById(R.id.imgAva);
        messageText = (TextView)view.findViewById(R.id.txtText);
        dateText = (TextView)view.findViewById(R.id.txtDate);
    }

    @Override
    protected void onViewReady() {
        getView().setOnClickListener(this);
        avatar.setOnClickListener(this);
    }

    @Override
    protected void onBindItem(Positioned m) {
        bindItem((MomentNotificationItem2) m);
    }

    @Override
    protected void onUnbindItem(Positioned m) {
        attachItem((MomentNotificationItem2) m);
    }

    @Override
    public ImageView getAvatarView() {
        return avatar;
    }

    /**
     * On unbind, the base class unbinds first. Then a non-null item lets go of this view as its
     * avatar target.
     */
    protected void attachItem(MomentNotificationItem2 m) {
        super.onUnbindItem(m);
        if (m != null)
            ((ProfileItem) m).setListener(this);
    }

    /**
     * super.onBindItem runs first. bindMessage and pausePlayback read the inherited item field and
     * return early when it is null.
     */
    protected void bindItem(MomentNotificationItem2 m) {
        super.onBindItem(m);
        m.setAvatarListener(this);
        bindMessage();
        pausePlayback();
    }

    private void bindMessage() {
        if (item == null)
            return;
        messageText.setText(((MomentNotificationItem2) item).getNotificationText());
    }

    @Override
    public void onClick(View view) {
        // The row and the avatar are told apart by view id; clicks on any other view are ignored.
        if (view.getId() == getView().getId()) {
            if (listener != null)
                listener.onNoticeClick((MomentNotificationItem2) item);
        } else if (view.getId() == avatar.getId()) {
            if (listener != null)
                listener.onNoticeAvatarClick((MomentNotificationItem2) item);
        }
    }

    /**
     * Only writes the bound item's time-ago text into the date label; with no item bound it
     * returns without changing anything.
     */
    @Override
    public void pausePlayback() {
        if (item == null)
            return;
        dateText.setText(((MomentNotificationItem2) item).getTimeAgo());
    }

    /**
     * Re-reads only the notification text; the date label keeps its old value until pausePlayback
     * runs again.
     */
    @Override
    public void refreshUi() {
        bindMessage();
    }

}
