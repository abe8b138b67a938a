package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatView;
import com.zenvitor.language.android.chatitem.MessageRefHolder;
import com.zenvitor.language.android.help_classes.MessageActionListener;
import com.zenvitor.language.android.servers.chat.ChatConversation;

/**
 * Chat list row for one conversation: avatar, title and an unread badge. Archived rows use their
 * own layout. A tap opens the chat and a long tap asks for the chat's context menu, both through
 * the MessageActionListener.
 */
public class FreeChatItem extends BaseItemView<MessageRefHolder>
		implements View.OnClickListener, View.OnLongClickListener, ChatView {

	private final boolean archived;
	private MessageActionListener listener;
	private ImageView avatarView;
	private TextView nameView;
	private TextView badgeView;

	public FreeChatItem(Context context) {
		this(context, false);
	}

	public FreeChatItem(Context context, boolean archived) {
		super(context, archived ? R.layout.control_chat_item_archived : R.layout.control_chat_item);
		this.archived = archived;
	}

	public ItemView setListener(MessageActionListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * New rows keep the archived layout and the listener of this row.
	 */
	@Override
	public ItemView newInstance() {
		return new FreeChatItem(context, archived).setListener(listener);
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		avatarView = (ImageView) getView().findViewById(R.id.imgAva);
		nameView = (TextView) getView().findViewById(R.id.txtName);
		badgeView = (TextView) getView().findViewById(R.id.txtBadge);
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
		getView().setOnClickListener(this);
		getView().setOnLongClickListener(this);
	}

	/**
	 * The row registers on the conversation so the avatar is loaded into it; the previous
	 * conversation, if any, is released first by onUnbindItem.
	 */
	@Override
	protected void onBindItem(MessageRefHolder holder) {
		super.onBindItem(holder);
		ChatConversation chat = holder.getMessage();
		chat.onRequestChanged(this);
		refresh();
	}

	@Override
	protected void onUnbindItem(MessageRefHolder holder) {
		super.onUnbindItem(holder);
		if (holder != null && holder.getMessage() != null)
			holder.getMessage().onStateChanged(this);
	}

	/**
	 * A zero or negative count hides the badge; INVISIBLE keeps its space in the layout.
	 */
	@Override
	public void refresh() {
		if (item == null || item.getMessage() == null)
			return;
		ChatConversation chat = item.getMessage();
		nameView.setText(chat.getTitle());
		int unreadCount = chat.getUnreadCount();
		if (unreadCount > 0) {
			badgeView.setText(String.valueOf(unreadCount));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setText(null);
			badgeView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null && item != null)
			listener.onMessageClick(item.getMessage());
	}

	@Override
	public boolean onLongClick(View view) {
		if (listener == null || item == null)
			return false;
		listener.onMessageLongClick(item.getMessage(), view);
		return true;
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}
}
