/*
 * Represents a red-packet message cell built on `ChatMessageCell`. It supplies the `click_to_open`
 * string as the default status and reports whether the cell is incoming from its layout. The
 * constructor calls `bindViews` and then `bindListeners` after the base setup.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class RedPacketController extends ChatMessageCell {

	public RedPacketController(Context context, ChatCellLayout direction, HudRootView hudLayout, EventListener onEvent, KeyboardListener onKeyboardListener, ChatBaseHost chatHost) {
		super(context, direction, hudLayout, onEvent, onKeyboardListener, chatHost);
		bindViews();
		bindListeners();
	}

	@Override
	String getDefaultStatus() {
		return AppUtils.getStringById(R.string.click_to_open);
	}

	@Override
	boolean isIncoming() {
		// Only the `RED_PACKET_RIGHT` layout counts as incoming. Every other layout, including the
		// left one, returns false.
		return direction == ChatEnums.ChatCellLayout.RED_PACKET_RIGHT;
	}
}
