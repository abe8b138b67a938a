/*
 * Draws a game chat message as a centered bubble, with padding chosen by the message's flags and
 * order, an optional debug label, and a lazily inflated notice about history that cannot be shown.
 * Each bind of a visible cell first updates the history notice, then sets text, bubble background
 * and padding, and finally the debug text. The notice view is created from the ViewStub the first
 * time its condition holds, and after that it is only switched between VISIBLE and GONE. The
 * historyNotice field therefore also records whether inflation has happened.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.GameChatItemBase;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;

public class TextBubbleController extends ChatCellBase<GameChatItemBase> {

	// region Members: UI
	private TextView messageText;
	private View bubbleView;
	private LinearLayout bubbleRoot;
	private ViewStub systemInfoStub;
	private TextView systemText;
	private View rootView;
	private View historyNotice;
	// endregion

	public TextBubbleController(Context context, ChatEnums.ChatCellLayout layout, HudRootView hudRootView,
			EventListener otherUserProfileEventListener, KeyboardListener keyboardListener, ChatBaseHost chatService) {
		super(context, layout, hudRootView, otherUserProfileEventListener, keyboardListener, chatService);
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		View fl = getView();
		messageText = (TextView) fl.findViewById(R.id.txt);
		systemText = (TextView) fl.findViewById(R.id.txtSystem);
		bubbleView = fl.findViewById(R.id.pnlBubble);
		bubbleRoot = (LinearLayout)fl.findViewById(R.id.pnlBubbleRoot);
		systemInfoStub = (ViewStub) fl.findViewById(R.id.viewStubSysInfo);
		rootView = fl.findViewById(R.id.pnlRoot);
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout layout, int position) {
		return new Pair<Integer, Integer>(0, 0);
	}

	@Override
	public boolean canBind(GameChatItemBase oldItem, GameChatItemBase newItem) {
		super.canBind(oldItem, newItem);
		return true;
	}

	@Override
	protected void onBindEntity(GameChatItemBase entity) {
		// A hidden cell skips the whole update, including the history notice.
		if (isHidden())
			return;

		updateHistoryNotice();

		messageText.setText(entity.getSessionData(), TextView.BufferType.SPANNABLE);
		bubbleView.setBackgroundResource(entity.getBubbleResource());
		// Flagged score status messages get wider horizontal padding
		if ((entity.getFlags() & Flags.SCORE_FLAG) == Flags.SCORE_FLAG && entity.getMessage().getOrder() == ChatEnums.GameInfoStepType.SCORE_STATUS.getValue()) {
			int iSize = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10);
			int iSizeLarge = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_50);
			// Left and right use indent_50, and top and bottom use indent_10.
			rootView.setPadding(iSizeLarge, iSize, iSizeLarge, iSize);
		}else {
			int iSize = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10);
			// Padding is set on every bind because a reused view may still carry the wider score
			// padding.
			rootView.setPadding(iSize, iSize, iSize, iSize);
		}

		// The debug label is shown only when the local debug setting is enabled.
		if (AppSession.getInstance().getLocalSettings().isDebugInfoEnabled()) {
			systemText.setText(entity.getDebugLabel());
			systemText.setVisibility(View.VISIBLE);
		} else {
			systemText.setVisibility(View.GONE);
		}
	}

	/**
	 * The notice appears only on a START_MESSAGE entry in a group chat when the entry count is
	 * positive and the unread count is positive and below it. For example, count 20 with unread 5
	 * shows the notice, while unread 0 or unread 20 hides it.
	 */
	private void updateHistoryNotice(){
		ChatEntry chatItem = getEntity().getMessage();
		// The chat service must be a ChatViewHost for this cast to succeed.
		ChatHost chatHost = ((ChatViewHost) getChatService()).isGroup();
		if (chatItem.getOrder() == ChatEnums.GameInfoStepType.START_MESSAGE.getValue() && chatHost.isGroup() && chatItem.getCount() > 0 && chatHost.getUnreadCount() > 0 && chatHost.getUnreadCount() < chatItem.getCount()){
			if (historyNotice == null){
				// A ViewStub inflates only once, so later binds reuse the returned view held in
				// historyNotice.
				historyNotice = systemInfoStub.inflate();
				historyNotice.setPadding(0, 0, 0, 0);
				TextView textView = (TextView)historyNotice.findViewById(R.id.txt);
				// The text is set only at inflation, since it is a fixed string resource.
				textView.setText(ProgramAccess.getStringById(R.string.were_cannot_show_history_at_game));
			}else {
				historyNotice.setVisibility(View.VISIBLE);
			}
		}else {
			// If the stub was never inflated, there is nothing to hide.
			if (historyNotice != null){
				historyNotice.setVisibility(View.GONE);
			}
		}
	}

	private void bindListeners() {
	}

	@Override
	protected int getGravity(ChatEnums.ChatCellLayout layout) {
		return Gravity.CENTER;
	}
}
