/*
 * Binds one chat-list row that stands for a whole group of chats (NewChatsGroup), showing its
 * title, an unread badge, a "+N" count of contained chats and a fixed trash avatar. bind swaps the
 * held ChatRoomHolder, unbinding the old one first, and onBindItem registers this row with the
 * chat item before filling its views. A tap on the row hands the group's chat item to
 * OnTrashChatClickListener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatRoomHolder;
import com.zenvitor.language.android.chatitem.ChatView;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.MessageActionListener;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.servers.chat.NewChatsGroup;
import com.zenvitor.language.android.servers.chat.TrashChatItem;

import java.util.List;

public class TrashListItem extends BaseItemView<ChatRoomHolder> 
								implements View.OnClickListener, ChatView {
	
	//region Interfaces
	/**
	 * Публикуем уведомление о том, что был нажат чат
	 */
	public static interface OnTrashChatClickListener {
		/**
		 * Receives the group's own chat item, not one of the chats inside it.
		 */
		void onChatClicked(ChatConversation chat);
	}
	//endregion

	//region Fields definition
	protected OnTrashChatClickListener _clickListener;
	private ImageView avatarView;
	protected TextView nameView;
	private TextView badgeView;
	/**
	 * Not used by this row; kept so newInstance can pass it on to new rows.
	 */
	private MessageActionListener trashChatHelper;
	private ControlTextView chatsCountView;
	//endregion
	
	public TrashListItem(Context context) {
		super(context, R.layout.control_trash_item);
	}
	
	@Override
	public ItemView newInstance(){
		// New rows for the list copy both listeners so every row reacts to taps the same way.
		final TrashListItem item = new TrashListItem(context);
		item.setClickListener(_clickListener, trashChatHelper);
		return item;
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		avatarView = (ImageView) getView().findViewById(R.id.imgAva);
		nameView = (TextView) getView().findViewById(R.id.txtName);
		badgeView = (TextView) getView().findViewById(R.id.txtBadge);
		chatsCountView = (ControlTextView) getView().findViewById(R.id.txtTrashChatsCount);
	}
	
	@Override
	protected void onViewReady() {
		super.onViewReady();
		// The avatar is always the trash drawable regardless of which group is bound.
		ImageLoaderHelper.setResourceImage(avatarView, R.drawable.avatar_trash);
		getView().setOnClickListener(this);
	}
	
	@Override
	public void bind(Positioned positioned, int position) {
		// The previous item is unbound before the new one replaces it; on a fresh row item may
		// still be null.
		onUnbindItem(item);
		item = (ChatRoomHolder)positioned;
		this.position = position;
		onBindItem(item);
	}

	@Override
	protected void onBindItem(ChatRoomHolder chatRoomHolder) {
		super.onBindItem(chatRoomHolder);
		// Registers this row with the chat item so that it can notify the row of changes.
		item.getChatItem().onRequestChanged(this);
		bindChatInfo();
	}

	protected void bindChatInfo() {
		// The chat item must be a NewChatsGroup: the trash group (TrashChatItem) or the group of
		// new chats, which FragmentChatV2 shows with this row too.
		NewChatsGroup trashChat = (NewChatsGroup) this.item.getChatItem();
		this.nameView.setText(trashChat.getTitle(trashChat.getChatInfo().isGroup()));
		int unreadCount = trashChat.getUnreadCount();
		// A positive unread count shows the badge; otherwise it becomes INVISIBLE, which keeps its
		// layout space, so the row's layout does not shift.
		if( unreadCount > 0) {
			badgeView.setText(String.valueOf(unreadCount));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setText(null);
			badgeView.setVisibility(View.INVISIBLE);
		}
		updateChatsCount();
	}

	private void updateChatsCount() {
		if (item == null) return;
		NewChatsGroup group = (NewChatsGroup) item.getChatItem();
		List<ChatConversation> chats = group.getItems();
		// Example: a group holding 3 chats shows "+3".
		chatsCountView.setText(String.format("+%s", String.valueOf(chats.size())));
	}

	@Override
	protected void onUnbindItem(ChatRoomHolder chatRoomHolder) {
		super.onUnbindItem(chatRoomHolder);
	}

	/**
	 * Returns this row so the call can be chained, as newInstance does.
	 */
	public ItemView setClickListener (OnTrashChatClickListener onClickListener, MessageActionListener trashChatHelper) {
		_clickListener = onClickListener;
		this.trashChatHelper = trashChatHelper;
		return this;
	}
	
	@Override
	public void onClick(View button) {
		if (_clickListener != null)
			_clickListener.onChatClicked(item.getChatItem());
	}

	@Override
	public void refresh() {

	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}
}
