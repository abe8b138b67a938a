/*
 * Shows a system block notice as centred text with no side padding, and blanks the text when the
 * item's sender is ignored. The text view is found once in the constructor and reused on every
 * bind.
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
import com.zenvitor.language.android.chatitem.SystemBlockNoticeCell;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class PlainTextController2 extends ChatCellBase<SystemBlockNoticeCell> {

	public PlainTextController2(Context context, ChatCellLayout direction, HudRootView hudLayout, EventListener onEvent, KeyboardListener onKeyboardListener, ChatBaseHost host) {
		super(context, direction, hudLayout, onEvent, onKeyboardListener, host);
		findViews();
		bindListeners();
	}
	
	private TextView textView;
	private void findViews() {
		View view = getView();
		textView = (TextView) view.findViewById(R.id.txt);
	}
	
	@Override
	protected void onBindEntity(SystemBlockNoticeCell item) {
		// The text is set to null for ignored senders, so a reused cell never keeps the previous
		// notice.
		if (!item.isIgnoredSender())
			textView.setText(item.getNoticeText());
		else
			textView.setText(null);
	}
	
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int padding) {
		// Both sides are zero whatever `direction` and `padding` are.
		return new Pair<>(0, 0);
	}
	
	private void bindListeners() {
		
	}
	
	@Override
	protected int getGravity(ChatCellLayout direction) {
		return Gravity.CENTER;
	}

}
