/*
 * Shows a chat cell's styled text, centred and with no side padding. On bind, a visible cell whose
 * layout is `TEXT_LEFT` or `TEXT_RIGHT` gets its text from `getMessageText`, and a hidden cell
 * gets null text. The text view is found once in the constructor and reused.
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
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.TextItem2;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class RichTextController extends ChatCellBase<ChatCell> {

	public RichTextController(Context context, ChatCellLayout direction, HudRootView hudLayout, EventListener onEvent, KeyboardListener onKeyboardListener, ChatBaseHost host) {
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
	protected void onBindEntity(ChatCell cell) {
		// A visible cell with any other layout leaves the text view unchanged.
		if (!cell.isHidden()){
			if (cell.getCellLayout() == ChatCellLayout.TEXT_LEFT || cell.getCellLayout() == ChatCellLayout.TEXT_RIGHT){
	    	    // `SPANNABLE` stores the text as a `Spannable`, which keeps the spans from
	    	    // `getSpannedText` and lets them be changed later.
	    	    textView.setText(getMessageText(cell), TextView.BufferType.SPANNABLE);
			}
    	}else{
    		textView.setText(null);
    	}
	}

	private CharSequence getMessageText(ChatCell cell) {
		// Only `TextItem2` cells carry spanned text. Any other cell type yields an empty string.
		if(cell instanceof TextItem2)
			return ((TextItem2)cell).getSpannedText();
		return "";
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
