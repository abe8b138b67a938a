/*
 * Displays a DefaultChatItem's content in a centered text view with no padding. The views are
 * looked up once in the constructor, and every bind replaces the text. canBind accepts any pair of
 * items, so a cell can be reused for any DefaultChatItem.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.DefaultChatItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class SimpleTextController extends ChatCellBase<DefaultChatItem> {

	// region Members: UI
	private TextView messageText;
	private View bubbleView;
	// endregion

	public SimpleTextController(Context context, ChatEnums.ChatCellLayout layout, HudRootView hudRootView, EventListener otherUserProfileEventListener,
							KeyboardListener keyboardListener, ChatBaseHost chatService) {
		super(context, layout, hudRootView, otherUserProfileEventListener, keyboardListener, chatService);
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		View fl = getView();
		messageText = (TextView) fl.findViewById(R.id.txt);
		bubbleView = fl.findViewById(R.id.pnlBubble);
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout layout, int position) {
		return new Pair<Integer, Integer>(0, 0);
	}

	@Override
	public boolean canBind(DefaultChatItem oldItem, DefaultChatItem newItem) {
		// The base result is ignored, so every rebind is allowed.
		super.canBind(oldItem, newItem);
		return true;
	}

	@Override
	protected void onBindEntity(DefaultChatItem entity) {
		// The SPANNABLE buffer type stores the text as a Spannable, so styling spans can still be
		// applied to it after it is set.
		messageText.setText(entity.getContent(), TextView.BufferType.SPANNABLE);
	}

	private void bindListeners() {
	}

	@Override
	protected int getGravity(ChatEnums.ChatCellLayout layout) {
		return Gravity.CENTER;
	}
}
