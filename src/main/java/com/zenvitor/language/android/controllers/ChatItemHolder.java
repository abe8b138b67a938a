/*
 * Shows one active conversation in a list, including game and lesson state icons, and turns taps
 * and long presses into ChatActionListener calls. Views are looked up in initViews and wired in
 * bindViews. onModelBound fills the row through bindChat, which registers the holder with the chat
 * item so the item can later push ChatItemInfo into updateItem. onModelChanging unregisters the
 * holder from the previous item, so a recycled row only takes updates for the chat it shows.
 * Adapter payloads in bindPayloads trigger a full rebind, a badge-only update, or a rebind after
 * marking the chat delivered.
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

public class ChatItemHolder extends ChatItemViewHolder<ChatListItem> implements View.OnClickListener, View.OnLongClickListener, ChatCallback {
    /**
     * Builds the long-press action menu for whichever chat is bound at that moment. It is set once
     * by the constructor.
     */
    private final ConversationItemFactory menuBuilder;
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
    private ImageView gameIconView;
    private ImageView lessonIconView;
    private ImageValueViewHolder nationalityView;
    private TrustBadge confirmStateView;

    ChatItemHolder(ViewGroup _parent, int _id, ConversationItemFactory _menuBuilder) {
        super(_parent, _id);
        menuBuilder = _menuBuilder;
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
        gameIconView = (ImageView)v.findViewById(R.id.imgChatTypeGame);
        lessonIconView = (ImageView)v.findViewById(R.id.imgChatTypeLesson);
        nationalityView = new ImageValueViewHolder((ImageView)v.findViewById(R.id.imgNationality));
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The trust badge gets a trusted and a suspicious drawable and is bound to the chat's
        // profile in bindChat.
        confirmStateView = new TrustBadge((ImageView)v.findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust, R.drawable.ic_settings_suspicious);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        v.setOnClickListener(this);
        // A long press on the row opens the action menu. Taps on the row and on the avatar both go
        // to onClick.
        v.setOnLongClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onModelChanging(ChatListItem _old) {
        super.onModelChanging(_old);
        if (_old != null)
            _old.unbindItem(this);
    }

    @Override
    protected void onModelBound(ChatListItem _model) {
        super.onModelBound(_model);
        bindChat((ChatMessageItem2)_model);
    }

    /**
     * A positive value becomes the badge text, so 5 shows "5". Zero or below hides the badge with
     * GONE, which also frees its layout space.
     */
    private void updateBadge(int _messageType) {
        if (_messageType > 0) {
            badgeView.setText(String.valueOf(_messageType));
            badgeView.setVisibility(View.VISIBLE);
            badgeView.invalidate();
        } else
            badgeView.setVisibility(View.GONE);
    }

    private void bindChat(ChatMessageItem2 _item) {
        // Registering first means ChatItemInfo sent for this item later arrives in updateItem.
        _item.bindItem(this);
        nameView.setText(_item.getDisplayText());
        privilegeView.setVisibility(_item.isDelivered() ? View.VISIBLE : View.GONE);
        confirmStateView.bind(_item.getProfile());
        updateBadge(_item.getMessageType());

        // Edited chats skip the timestamp check: they always use the simple panel and hide the
        // flag. Their info text is green when deleted and gray otherwise.
        if (_item.isEdited()) {
            normalPanel.setVisibility(View.GONE);
            simplePanel.setVisibility(View.VISIBLE);

            if (_item.isDeleted())
                infoView.setTextColor(ProgramAccess.getColor(R.color.lrp_green3));
            else
                infoView.setTextColor(ProgramAccess.getColor(R.color.lrp_gray31));

            nationalityView.getImage().setVisibility(View.GONE);
        } else {
            // A known timestamp code shows the normal panel. Any other value shows the simple
            // panel, with blue info text when the timestamp equals 4 and purple for everything
            // else.
            boolean isKnownTimeStamp = MessageTypes.isKnownCode(_item.getTimestamp());
            normalPanel.setVisibility(isKnownTimeStamp ? View.VISIBLE : View.GONE);
            simplePanel.setVisibility(isKnownTimeStamp ? View.GONE : View.VISIBLE);
            if (!isKnownTimeStamp) {
                infoView.setTextColor(ProgramAccess.getColor(_item.getTimestamp() == 4 ? R.color.lrp_blue2 : R.color.lrp_purple2));
            }
        }
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void refresh() {
        infoView.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a ChatActionListener is stored as the tag; any other tag type
        // fails the cast.
        ChatActionListener event = (ChatActionListener)getTag();
        if (event == null)
            return;

        ChatMessageItem2 model = getChat();
        // A row tap opens profile actions with the chat's timestamp, and an avatar tap selects the
        // profile. The avatar has its own listener, so its taps arrive with the avatar's id, not
        // the row's.
        if (v.getId() == getView().getId())
            event.onProfileAction(model.getProfile(), model.getTimestamp());
        else if (v.getId() == avatarView.getId())
            event.onProfileSelected(model.getProfile());
    }

    @Override
    public boolean onLongClick(View v) {
        ChatActionListener event = (ChatActionListener)getTag();
        // Returning false leaves the long press unhandled. Returning true below consumes it, so no
        // click follows it.
        if (event == null)
            return false;

        ChatMessageItem2 model = getChat();
        // The menu is built anew on each long press from the chat that is currently bound.
        event.showMenuDialog(menuBuilder.createActionMenu(getContext(), model));
        return true;
    }

    @Override
    public void resetStates() {
        // Both chat-type icons stay hidden until the next updateItem supplies real states.
        updateGameIcon(ChatItemInfo.ItemState.NONE);
        updateLessonIcon(ChatItemInfo.ItemState.NONE);
    }

    @Override
    public void updateItem(ChatMessageItem2 _chat, ChatItemInfo _item) {
        // Info for a different chat than the one bound, for example after the row is recycled, is
        // ignored.
        if (!_chat.equals(getChat()))
            return;

        if (_item.messageText != null)
            setMessageText(_item.messageText);

        if (_item.messageText != null)
            setMessageText(_item.messageText);

        if (_item.infoText != null)
            setInfoText(_item.infoText);

        // The game and lesson icons are set on every accepted update, unlike the message and info
        // text, which keep their old value when null.
        updateGameIcon(_item.gameState);
        updateLessonIcon(_item.lessonState);
        lastSeenView.setText(_item.lastSeen);
        learningLangsView.setText(_item.learningLanguages);
        fluentLangsView.setText(_item.fluentLanguages);
        nationalityView.bind(_item.nationality);
    }

    private void setMessageText(CharSequence _text) {
        messageView.setText(_text, TextView.BufferType.SPANNABLE);
    }

    public void setInfoText(CharSequence _text) {
        infoView.setText(_text, TextView.BufferType.SPANNABLE);
    }

    private void updateGameIcon(ChatItemInfo.ItemState _state) {
        updateChatTypeIcon(_state, gameIconView, R.drawable.ic_chat_type_game_turn, R.drawable.ic_chat_type_game_ongoing);
    }

    private void updateLessonIcon(ChatItemInfo.ItemState _state) {
        updateChatTypeIcon(_state, lessonIconView, R.drawable.ic_chat_type_lesson_turn, R.drawable.ic_chat_type_lesson_ongoing);
    }

    /**
     * Null or NONE hides the icon. ACTIVE shows the active drawable, and any other state shows the
     * inactive one. For example, a game state of ACTIVE shows ic_chat_type_game_turn.
     */
    private void updateChatTypeIcon(ChatItemInfo.ItemState _state, ImageView _imageView, int _activeResId, int _inactiveResId) {
        if (_state == null || _state == ChatItemInfo.ItemState.NONE) {
            _imageView.setVisibility(View.GONE);
            return;
        }
        _imageView.setVisibility(View.VISIBLE);
        ImageLoaderHelper.setResourceImage(_imageView, _state == ChatItemInfo.ItemState.ACTIVE ? _activeResId : _inactiveResId);
    }

    public ChatMessageItem2 getChat() {
        return (ChatMessageItem2)super.getModel();
    }

    @Override
    public void bindPayloads(List payloads) {
        super.bindPayloads(payloads);
        ChatMessageItem2 chatItem = getChat();
        if (payloads == null || chatItem == null)
            return;

        // The first recognised payload wins. CHANGE marks the chat read and rebinds, REFRESH
        // redraws the badge only, and FILTER marks the chat delivered and rebinds, so the
        // privilege icon, which follows isDelivered, is recomputed.
        for (Object payload : payloads) {
            if (ChatAdapter.PAYLOAD_CHANGE.equals(payload)) {
                chatItem.markRead();
                bindChat(chatItem);
                break;
            } else if (ChatAdapter.PAYLOAD_REFRESH.equals(payload)) {
                updateBadge(chatItem.getMessageType());
                break;
            } else if (ChatAdapter.PAYLOAD_FILTER.equals(payload)) {
                chatItem.markDelivered();
                bindChat(chatItem);
                break;
            }
        }
    }
}
