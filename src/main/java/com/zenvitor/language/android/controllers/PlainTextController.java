/*
 * Shows a chat item's title as centered plain text, and lets the item drive the cell's wrapper
 * visibility through the IntListener callback. onBindEntity attaches the cell to the item with
 * setView. canBind first detaches it from the previous item with clearView, so the old item is
 * released before the new one attaches.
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
import com.zenvitor.language.android.chatitem.ChatItemBase3;
import com.zenvitor.language.android.chatitem.IntListener;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class PlainTextController extends ChatCellBase<ChatItemBase3> implements IntListener {

	// region Members: UI
	private TextView messageText;
	// endregion

	public PlainTextController(Context context, ChatEnums.ChatCellLayout layout, HudRootView hudRootView, EventListener otherUserProfileEventListener,
							KeyboardListener keyboardListener, ChatBaseHost chatService) {
		super(context, layout, hudRootView, otherUserProfileEventListener, keyboardListener, chatService);
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		View fl = getView();
		messageText = (TextView) fl.findViewById(R.id.txt);
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout layout, int position) {
		return new Pair<Integer, Integer>(0, 0);
	}

	@Override
	public boolean canBind(ChatItemBase3 oldItem, ChatItemBase3 newItem) {
		super.canBind(oldItem, newItem);
		// oldItem is null on a first bind, so clearView runs only when there is a previous item.
		if (oldItem != null) {
			oldItem.clearView(this);
		}
		return true;
	}

	@Override
	protected void onBindEntity(ChatItemBase3 entity) {
		// The cell is attached even when the item is hidden, so onValueChanged can still reach it.
		// A hidden item leaves the previous text in place.
		entity.setView(this);
		if (!entity.isHidden()) {
			messageText.setText(entity.getTitle());
		}
	}

	@Override
	public void onValueChanged(int value) {
		// Passes the item's value unchanged to the base wrapper visibility.
		setWrapperVisibility(value);
	}

	private void bindListeners() {
	}

	@Override
	protected int getGravity(ChatEnums.ChatCellLayout layout) {
		return Gravity.CENTER;
	}
}
