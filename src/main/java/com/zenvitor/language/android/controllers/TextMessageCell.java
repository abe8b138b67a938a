/*
 * Renders one text chat message as a bubble. The constructor looks up the views and wires click,
 * long-click and layout-change listeners, and each bind of a TextItem2 fills in the text, the info
 * label, the state marker and the bubble background. Layout-change callbacks pin each listened
 * view's layout params to its current pixel size and pass size resets from the info row outward to
 * the container. Send state can later swap the background to a red bubble and back, which
 * bubbleRed tracks. Tapping a link routes it through UriLaunchParser and ActionRouter or falls
 * back to a plain share, and shows an alert when neither handles it.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo.ScreenType;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.spans.LongPressLinkMovement;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.TextItem2;
import com.zenvitor.language.android.chatitem.TextSetter;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ActionRouter;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.UriLaunchParser;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

public class TextMessageCell extends BaseChatCell<TextItem2, TextSetter> implements View.OnClickListener, View.OnLayoutChangeListener, EventListener, ChatBase, TextSetter {
	private View messageContainer;
	private View messageContent;
	private ImageView avatar;
	private View textPanel;
	private View infoPanel;
	private TextView messageText;
	private TextView messageInfo;
	private ChatCellState cellState;
	private ViewStub secretStub;
	/**
	 * Null until the secret stub is first inflated; after that the same view is reused and only
	 * switched between visible and gone.
	 */
	private View secretView;
	/**
	 * True while textPanel shows a red bubble. setState compares against it so the background
	 * changes only on a switch between failed and normal states.
	 */
	private boolean bubbleRed;

	public TextMessageCell(Context context, ChatCellLayout layout, HudRootView viewParent, EventListener eventListener, KeyboardListener keyboardListener, ChatBaseHost chatBaseHost) {
		super(context, layout, viewParent, eventListener, keyboardListener, chatBaseHost);
		// findViews must run first because getIndentPadding uses every view it assigns.
		findViews();
		getIndentPadding();
	}

	private void getIndentPadding() {
		messageText.setMinimumWidth(getView().getResources().getDimensionPixelSize(R.dimen.chat_text_min_width));
		messageText.setMovementMethod(LongPressLinkMovement.getInstance());
		messageText.setOnLongClickListener(LongPressLinkMovement.getInstance());

		// Left-aligned cells are the incoming ones for the state marker.
		cellState.setIncoming(direction == ChatCellLayout.TEXT_LEFT);

		// These five views report to onLayoutChange, which pins their sizes and passes resets
		// outward.
		messageContainer.addOnLayoutChangeListener(this);
		messageContent.addOnLayoutChangeListener(this);
		messageText.addOnLayoutChangeListener(this);
		infoPanel.addOnLayoutChangeListener(this);
		messageInfo.addOnLayoutChangeListener(this);
		
		avatar.setOnClickListener(this);
		avatar.setOnLongClickListener(NO_LONG_CLICK);
		messageContainer.setOnLongClickListener(NO_LONG_CLICK);
		messageContainer.setOnClickListener(this);
		messageText.setOnClickListener(this);
		getWrapper().setOnClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout direction) {
		if (direction == ChatCellLayout.TEXT_RIGHT)
			return Gravity.END;

		return Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int iPadding){
		// On tablets, right-aligned cells get the i10_indent dimension as the first value and keep
		// iPadding as the second, and left-aligned cells get the reverse. Other screens use
		// iPadding for both, e.g. iPadding 8 gives (8, 8).
		if (AppInfo.ShareHelper.getScreenType() == ScreenType.TABLET || AppInfo.ShareHelper
				.getScreenType() == ScreenType.TABLET_HD) {
			if (direction == ChatCellLayout.TEXT_RIGHT)
				return new Pair<Integer, Integer>((int)getContext().getResources().getDimension(R
						.dimen.i10_indent), iPadding);
			else
				return new Pair<Integer, Integer>(iPadding, (int)getContext().getResources().getDimension(R
                        .dimen.i10_indent));
		}

		return new Pair<Integer, Integer>(iPadding, iPadding);
	}
	
	private void findViews() {
		View view = getView();
		messageContainer = view.findViewById(R.id.pnlMessageContainer);
		secretStub = (ViewStub)view.findViewById(R.id.viewStubSecret);
		avatar =  (ImageView)view.findViewById(R.id.imgAvatar);
		messageText = (TextView)view.findViewById(R.id.txtMessageText);
		messageInfo = (TextView)view.findViewById(R.id.txtMessageInfo);
		messageContent = view.findViewById(R.id.pnlMessageContent);
		textPanel = view.findViewById(R.id.pnlMessageText);
		infoPanel = view.findViewById(R.id.pnlMessageInfo);
		cellState = (ChatCellState)view.findViewById(R.id.chatCellState);
		initDecor(view, direction == ChatCellLayout.TEXT_RIGHT ? true : false);
	}
	
	@Override
	public boolean canBind(TextItem2 itemNew, TextItem2 itemOld){
		// The base result is ignored. The new item is detached from this cell and binding is
		// always accepted, so onBindEntity can attach it again.
		super.canBind(itemNew, itemOld);
		if (itemNew != null)
			itemNew.unbindView(this);
		return true;
	}
	
	@Override
	protected void onBindEntity(TextItem2 chatItem){
		super.onBindEntity(chatItem);
		chatItem.bindView(this);
		
		// Starts the text panel at least as wide as the info panel's current width; onLayoutChange
		// refreshes this once the info text has been laid out.
		textPanel.setMinimumWidth(infoPanel.getWidth());

		// Cleared because both branches below replace the background, which removes any red bubble
		// left by a previous item.
		bubbleRed = false;
		// Untranslated big-smile text is shown bare, with no bubble and no padding, and its
		// emoticons are sized to the smile_image_size dimension.
		if (!chatItem.hasTranslation() && chatItem.isBigSmileText() ) {
			textPanel.setBackground(null);
			messageText.setPadding(0, 0, 0, 0);
			int iEmoticonSize = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.smile_image_size);
			messageText.setText(chatItem.onPlaybackStopped(iEmoticonSize),
					TextView.BufferType.SPANNABLE);
		}
		else {
			Resources res = ProgramAccess.getProgramController().getResources();
			int iVertical = res.getDimensionPixelSize(R.dimen.indent_2);
			int iHorizontal = res.getDimensionPixelSize(R.dimen.chat_cell_text_indent);
			textPanel.setBackgroundResource(direction == ChatCellLayout.TEXT_RIGHT ? R.drawable
					.bubble_green : R.drawable.bubble_blue_left);
			messageText.setPadding(iHorizontal, iVertical, iHorizontal, iVertical);
			messageText.setText(chatItem.getSpannedText(), TextView.BufferType.SPANNABLE);
		}
		messageInfo.setText(chatItem.getDebugLabel());
		
		setEmotion(chatItem.getAudioDuration());
		// A true restricted flag swaps the text panel for the secret view.
		onVisibilityChanged(chatItem.isRestricted());
		cellState.setState(chatItem);

		resetLayoutSize(messageInfo);
		resetLayoutSize(messageText);
		resetLayoutSize(infoPanel);
		resetLayoutSize(messageContent);
		resetLayoutSize(messageContainer);
	}
	
	@Override
	protected void setState(SendState state) {
		super.setState(state);
		
		// Hidden cells keep their background. Only a switch between a failed state (BROKEN or
		// REPEAT) and any other state replaces the drawable, with the side chosen by outgoing.
		if (!isHidden()){			
			if ((state == SendState.BROKEN || state == SendState.REPEAT)){
				if (!bubbleRed){
					if (outgoing)
						textPanel.setBackgroundResource(R.drawable.bubble_red_right);
					else
						textPanel.setBackgroundResource(R.drawable.bubble_red_left);
					bubbleRed = true;
				}
			}
			else {
				if (bubbleRed){
					if (outgoing)
						textPanel.setBackgroundResource(R.drawable.bubble_green);
					else
						textPanel.setBackgroundResource(R.drawable.bubble_blue_left);
					bubbleRed = false;
				}
			}
		}
	}
	
	@Override
	protected void onVisibilityChanged(boolean visible){
		// The stub is inflated at most once. A false flag before any inflation changes nothing,
		// because the text panel was never hidden.
		if (visible){
			if (secretView == null)
				secretView = secretStub.inflate();
			textPanel.setVisibility(View.GONE);
			secretView.setVisibility(View.VISIBLE);
		}
		else {
			if (secretView != null){
				secretView.setVisibility(View.GONE);
				textPanel.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Events are ignored.
	 */
	@Override
	public void onEvent(Object sender, int event, Object result){}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// When the info text changes size, the text panel's minimum width follows the info panel
		// and messageContent is reset. A change in messageContent resets the container, so size
		// changes move outward.
		if (v.getId() == messageInfo.getId()){
			textPanel.setMinimumWidth(infoPanel.getWidth());
			resetLayoutSize(messageContent);
		}
		else if (v.getId() == messageContent.getId())
			resetLayoutSize(messageContainer);
		
		// Pins the view's layout params to its laid-out size. For example, a WRAP_CONTENT view
		// laid out at 240x60 gets params of 240x60 and one requestLayout. The next callback finds
		// them equal, which ends the loop.
		ViewGroup.LayoutParams layout = v.getLayoutParams();
		if (layout.width != v.getWidth() || layout.height != v.getHeight()){
			layout.width = v.getWidth();
			layout.height = v.getHeight();
			v.requestLayout();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Avatar taps toggle, and text or container taps go through handleTextClick. A wrapper tap
		// resets decor only when there is no entity or the entity is not selectable.
		if (v.getId() == avatar.getId())
			notifyToggle(direction == ChatCellLayout.TEXT_RIGHT);
		else if (v.getId() == messageContainer.getId() || v.getId() == messageText.getId())
			handleTextClick();
		else if (v.getId() == getWrapper().getId() && (getEntity() == null || !getEntity().isSelectable()))
			resetDecor();
	}

	private void handleTextClick() {
		// A selectable entity triggers the action; with no entity or a non-selectable one, decor
		// is reset.
		if (getEntity() != null && getEntity().isSelectable())
				notifyAction(direction == ChatCellLayout.TEXT_RIGHT);
		else
			resetDecor();
	}

	@Override
	public void onLinkClick(String link) {
		// Without a current activity there is nothing to route from or show a dialog on, so the
		// click is dropped.
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;

		Uri uri = null;
		UriLaunchParser.LaunchArgs launchArgs = null;
		// A parse failure is logged and leaves launchArgs null, so the link falls through to
		// openUri. uri stays null if Uri.parse itself threw.
		try {
			uri = Uri.parse(link);
			launchArgs = UriLaunchParser.parse(uri);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		if (launchArgs != null) {
			// isBlocked(true) can stop a recognized launch link before routing.
			if (ProgramAccess.getProgramController().isBlocked(true))
				return;

			ActionRouter.route(getChatService().getSelection().getProfile(), new ActionRouter
					.ResultCallback2() {
				@Override
				public void onResult(boolean success) {
					// A failed route falls back to the unsupported-link alert.
					if(!success)
						showUnsupportedLinkDialog(activity);
				}
			}, launchArgs, activity, false);
		} else {
			openUri(activity, uri);
		}
	}

	private void openUri(Activity activity, Uri uri) {
		try {
			// A null uri shows nothing. A false share result shows the alert, and so does any
			// exception, after it is logged.
			if (uri != null && !AppInfo.ShareHelper.share(activity, uri))
				showUnsupportedLinkDialog(activity);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			showUnsupportedLinkDialog(activity);
		}
	}

	private void showUnsupportedLinkDialog(Activity activity) {
		DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.not_supported_link),
				ProgramAccess.getStringById(R.string.app_is_to_old_cant_show_link),
				null, null, null, null, null, null);
	}

	@Override
	public ImageView getAvatarView() {
		return avatar;
	}

	@Override
	public void onTextChanged(CharSequence text) {
	}
}
