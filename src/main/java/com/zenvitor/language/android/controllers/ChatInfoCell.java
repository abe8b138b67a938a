/*
 * Shows a centered chat row for a RemovedMessagesGroup. The constructor finds two text views in
 * the cell layout, and each bind writes the group's removed-message text and timestamp text into
 * them. Padding is zero on both sides and gravity is centered whatever the layout direction.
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
import com.zenvitor.language.android.chatitem.RemovedMessagesGroup;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class ChatInfoCell extends ChatCellBase<RemovedMessagesGroup> {
	private TextView textView;
	private TextView infoTextView;
	
	public ChatInfoCell(Context context, ChatEnums.ChatCellLayout direction, HudRootView hudController, EventListener onActionListener, KeyboardListener keyboardListener, ChatBaseHost chatServer) {
		super(context, direction, hudController, onActionListener, keyboardListener, chatServer);
		// Runs after the base constructor, because the child views are looked up through
		// getView().
		bindViews();
		bindListeners();
	}
	
	private void bindViews() {
		View cellView = getView(); 
		textView = (TextView) cellView.findViewById(R.id.txt);
		infoTextView = (TextView) cellView.findViewById(R.id.txtMessageInfo);
	}
	
	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout direction, int padding) {
		return new Pair<>(0, 0);
	}
	
	@Override
	protected void onBindEntity(RemovedMessagesGroup entity) {
		textView.setText(entity.getRemovedText());
		infoTextView.setText(entity.getTimestampText());
	}
	
	/**
	 * Left empty: this cell attaches no click or long-click handlers of its own.
	 */
	private void bindListeners() {
	}

	@Override
	protected int getGravity(ChatEnums.ChatCellLayout direction) {
		return Gravity.CENTER;
	}	
}
