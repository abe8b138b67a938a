/*
 * Shows one archived or blocked conversation in a list and turns clicks into listener calls.
 * initViews looks up the child views and bindViews attaches the click handlers. onModelBound fills
 * the row through bindChat, which also registers the holder with the chat item so the item can
 * push later details back through updateItem. onModelChanging unregisters the holder from the
 * previous item before a new one is bound, so a recycled row is not updated by a chat it no longer
 * shows. Adapter payloads in bindPayloads redo either the full bind or only the badge.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.chatitem.ChatCallback;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatItemInfo;

import java.util.List;

public class ArchivedChatHolder extends ChatItemViewHolder<ChatListItem> implements View.OnClickListener, ChatCallback {
    private ImageView avatarView;
    private TextView nameView;
    private TextView messageView;
    private TextView infoView;
    private TextView lastSeenView;
    private TextView learningLangsView;
    private TextView fluentLangsView;
    private TextView badgeView;
    private ImageView privilegeView;
    private View normalPanel;
    private View simplePanel;
    private ImageView unblockButton;
    private ImageValueViewHolder nationalityView;
    private final BlockedConversationItemFactory listener;
    private TrustBadge confirmStateView;

    /**
     * The unblock icon depends on _canUnignore: the unignore drawable when true, the unarchive
     * drawable otherwise, both tinted the same green. unblockButton is read right after super
     * returns, so it must already be looked up by then.
     */
    ArchivedChatHolder(ViewGroup _parent, int _id, BlockedConversationItemFactory listener, boolean _canUnignore) {
        super(_parent, _id);
        this.listener = listener;
        ImageLoaderHelper.setTintedResourceImage(unblockButton, _canUnignore ? R.drawable.ic_settings_unignore_white : R.drawable.ic_settings_unarchive_white, R.color.lrp_green4);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        avatarView = (ImageView)v.findViewById(R.id.imgAva);
        privilegeView = (ImageView)v.findViewById(R.id.imgPrivilege);
        nameView = (TextView)v.findViewById(R.id.txtName);
        messageView = (TextView)v.findViewById(R.id.txtMessage);
        fluentLangsView = (TextView)v.findViewById(R.id.txtFluentLangValues);
        learningLangsView = (TextView)v.findViewById(R.id.txtLearningLangValues);
        lastSeenView = (TextView)v.findViewById(R.id.txtLastSeen);
        normalPanel = v.findViewById(R.id.pnlInfo2Normal);
        simplePanel = v.findViewById(R.id.pnlInfo2Simple);
        badgeView = (TextView)v.findViewById(R.id.txtBadge);
        infoView = (TextView)v.findViewById(R.id.txtInfo);
        unblockButton = (ImageView)v.findViewById(R.id.btnUnBlock);
        nationalityView = new ImageValueViewHolder((ImageView)v.findViewById(R.id.imgNationality));
        // FIT_CENTER scales the flag to fit inside the view without distortion, so the whole image
        // stays visible.
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Built with one drawable for the trusted state and one for the suspicious state; bindChat
        // later binds it to the chat's profile.
        confirmStateView = new TrustBadge((ImageView)v.findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust, R.drawable.ic_settings_suspicious);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // The row, the unblock button and the avatar all share onClick, which tells them apart by
        // view id.
        v.setOnClickListener(this);
        unblockButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onModelChanging(ChatListItem _old) {
        super.onModelChanging(_old);
        // Detaching the old item stops it from calling updateItem on this holder once the row
        // shows another chat.
        if (_old != null)
            _old.unbindItem(this);
    }

    @Override
    protected void onModelBound(ChatListItem _model) {
        super.onModelBound(_model);
        bindChat((ChatMessageItem2)_model);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    /**
     * A positive value is shown as badge text, so 3 shows "3". Zero or a negative value hides the
     * badge with GONE, so it takes no layout space.
     */
    private void updateBadge(int _messageType) {
        if (_messageType > 0) {
            badgeView.setText(String.valueOf(_messageType));
            badgeView.setVisibility(View.VISIBLE);
            badgeView.invalidate();
        } else
            badgeView.setVisibility(View.GONE);
    }

    private void bindChat(final ChatMessageItem2 item) {
        // Registering before filling the row lets later ChatItemInfo for this item reach
        // updateItem.
        item.bindItem(this);
        nameView.setText(item.getDisplayText());
        privilegeView.setVisibility(item.isDelivered() ? View.VISIBLE : View.GONE);
        confirmStateView.bind(item.getProfile());
        updateBadge(item.getMessageType());

        // A known timestamp code shows the normal panel. Any other code shows the simple panel,
        // whose info text is blue when the sort order equals 101 and purple otherwise.
        boolean isKnownTimeStamp = MessageTypes.isKnownCode(item.getTimestamp());
        normalPanel.setVisibility(isKnownTimeStamp ? View.VISIBLE : View.GONE);
        simplePanel.setVisibility(isKnownTimeStamp ? View.GONE : View.VISIBLE);
        if (!isKnownTimeStamp) {
            infoView.setTextColor(ProgramAccess.getColor(item.getSortOrder() == 101 ? R.color.lrp_blue2 : R.color.lrp_purple2));
        }
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void refresh() {
        // postInvalidate queues a redraw and may be called from a thread other than the UI thread.
        infoView.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        // Without a listener in the tag, clicks do nothing. The cast requires the tag to be an
        // ArchivedChatListener.
        ArchivedChatListener event = (ArchivedChatListener)getTag();
        if (event == null)
            return;

        ChatMessageItem2 model = getChat();
        // A row click opens profile actions with the chat's timestamp. An avatar click selects the
        // profile. The unblock button hands the whole chat to onChatSelected.
        if (v.getId() == getView().getId())
            event.onProfileAction(model.getProfile(), model.getTimestamp());
        else if (v.getId() == avatarView.getId())
            event.onProfileSelected(model.getProfile());
        else if (v.getId() == unblockButton.getId())
            event.onChatSelected(model);
    }

    @Override
    public void resetStates() {
    }

    @Override
    public void updateItem(ChatMessageItem2 _chat, ChatItemInfo _item) {
        // Updates are pushed per chat item, so info for any chat other than the one currently
        // bound is dropped, as happens after the row is recycled.
        if (!_chat.equals(getChat()))
            return;

        // A null message or info text keeps the current text. The last-seen, language and
        // nationality fields are overwritten on every accepted update, even with null.
        if (_item.messageText != null)
            setMessageText(_item.messageText);

        if (_item.messageText != null)
            setMessageText(_item.messageText);

        if (_item.infoText != null)
            setInfoText(_item.infoText);

        lastSeenView.setText(_item.lastSeen);
        learningLangsView.setText(_item.learningLanguages);
        fluentLangsView.setText(_item.fluentLanguages);
        nationalityView.bind(_item.nationality);
    }

    private void setMessageText(CharSequence _text) {
        // SPANNABLE stores the text as a Spannable, so spans can be attached or changed after it
        // is set.
        messageView.setText(_text, TextView.BufferType.SPANNABLE);
    }

    public void setInfoText(CharSequence _text) {
        infoView.setText(_text, TextView.BufferType.SPANNABLE);
    }

    public ChatMessageItem2 getChat() {
        // The cast assumes every bound model is a ChatMessageItem2, matching the cast in
        // onModelBound.
        return (ChatMessageItem2)super.getModel();
    }

    @Override
    public void bindPayloads(List payloads) {
        super.bindPayloads(payloads);
        ChatMessageItem2 chatItem = getChat();
        // With no payloads or no bound chat, only the base handling runs.
        if (payloads == null || chatItem == null)
            return;

        // Only the first recognised payload is acted on. PAYLOAD_CHANGE marks the chat read and
        // rebinds the whole row, while PAYLOAD_REFRESH only redraws the badge. For example, a list
        // holding [REFRESH, CHANGE] only updates the badge.
        for (Object payload : payloads) {
            if (ChatAdapter.PAYLOAD_CHANGE.equals(payload)) {
                chatItem.markRead();
                bindChat(chatItem);
                break;
            } else if (ChatAdapter.PAYLOAD_REFRESH.equals(payload)) {
                updateBadge(chatItem.getMessageType());
                break;
            }
        }
    }

    /**
     * Expected as the holder's tag; adds the unblock action to the profile callbacks.
     */
    public interface ArchivedChatListener extends ProfileActionListener {
        void onChatSelected(ChatMessageItem2 _item);
    }
}
