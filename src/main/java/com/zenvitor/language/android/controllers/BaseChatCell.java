/*
 * Base for chat cells whose layout holds a ChatCellDecor. initDecor finds the decor, hands it the
 * hud view, keyboard holder and chat service, and makes this cell its listener. Send state and
 * emotion calls are ignored until that has happened. onBindEntity and clearDecorAnimation use the
 * decor directly, so they need initDecor to have run first.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellDecor;

/**
 * Base for chat cells that carry a ChatCellDecor. The decor's resend and delete actions reach
 * the callback as events 200 and 201.
 */
public abstract class BaseChatCell<T extends ChatItem<V>, V extends ChatBase> 
	extends ChatCellBase<T> implements ChatCellDecor.ChatCellListener 
{
	private ChatCellDecor decor;
	protected boolean outgoing;

	public BaseChatCell(Context context, ChatEnums.ChatCellLayout kind,
                        HudRootView hudRoot, EventListener callback,
                        KeyboardListener keyboardListener, ChatBaseHost chatHost) {
		super(context, kind, hudRoot, callback, keyboardListener, chatHost);
	}
	
	protected void initDecor(View view, boolean outgoing) {
		decor = (ChatCellDecor)view.findViewById(R.id.chatCellDecor);
		decor.setViewHud(rootView);
		// Stores the direction flag in the field and passes it to the decor in one step.
		decor.setOutComing(this.outgoing = outgoing);
		decor.setListener(this);
		decor.setKeyboardHolder(getHudListener());
		decor.setChatRoomModel(getChatService());
		// A tap anywhere on the cell wrapper returns the decor to its reset state.
		getWrapper().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetDecor();
			}
		});
	}
	
	protected void setState(SendState state) {
		if (decor == null)
			return;
		decor.setAssetState(state);
	}
	
	protected void setEmotion(int audioEmotionType) {
		if (decor == null)
			return;
		decor.setEmotionType(audioEmotionType);
	}

	public void resetDecor() {		
		// Expanded cells keep their decor state; setSelectionState uses the same guard.
		if (decor == null || isExpanded())
			return;
		decor.resetState();
	}
	
	private void setSelectionState(boolean value) {
		if (decor == null || isExpanded())
			return;
		decor.setSelectionState(value);
	}

	@Override
	public void onResend() {
		if (callback != null)
			callback.onEvent(this, 200, getEntity());
	}

	@Override
	public void onDelete() {
		if (callback != null)
			callback.onEvent(this, 201, getEntity());
	}
	
	@Override
	protected void onBindEntity(T entity) {
		decor.setModel(entity);
		if (getChatService() != null) {
			// Selection turns on only when the message id equals the unread total, the last read
			// id does not exceed that total and the entity is not selectable; e.g. last read 10,
			// unread total 12 and message 12 give true.
			setSelectionState(getChatService().getChatInfo().getLastReadId() <= (getChatService().getUnreadTotal()) && 
					getChatService().getUnreadTotal() == entity.getMessageId() && !entity.isSelectable());
		}
	}
	
	public void clearDecorAnimation() {
		decor.clearAnimation();
	}
}
