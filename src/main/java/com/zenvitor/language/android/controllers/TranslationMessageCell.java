/*
 * Renders a chat message together with its translation: a top text, a bottom translation text that
 * a progress bar replaces until a non-empty translation exists, and an info label. Each bind first
 * sizes the bubble to the widest of the item's texts, measuring them one by one and caching the
 * widest on the item as its caption. It then fills the texts and the state marker. Send state
 * swaps dataPanel between red and normal bubbles, which bubbleRed tracks, and a restricted item
 * replaces dataPanel with a secret view inflated on first use. A text change on the item reruns
 * the whole bind.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.AppInfo.ScreenType;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.spans.LongPressLinkMovement;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.TextItem2;
import com.zenvitor.language.android.chatitem.TextSetter;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

public class TranslationMessageCell extends BaseChatCell<TextItem2, TextSetter> implements View.OnClickListener, View.OnLayoutChangeListener, ChatBase, TextSetter {

	private View containerView;
	private ImageView avatar;	
	private ProgressBar loadProgress;
	private TextView infoText;
	private TextView messageText;
	private TextView bottomText;
	private View contentPanel;
	private View topPanel;
	private View bottomPanel;
	private ChatCellState cellState;
	private View dataPanel;
	private ViewStub secretStub;
	private View secretView;
	private boolean bubbleRed;

	public TranslationMessageCell(Context context, ChatCellLayout layout, HudRootView viewParent, EventListener eventListener, KeyboardListener keyboardListener, ChatBaseHost chatBaseHost) {
		super(context, layout, viewParent, eventListener, keyboardListener, chatBaseHost);
		// getIndentPadding assigns the views that setupListeners uses, so this order is fixed.
		getIndentPadding();
		setupListeners();
	}

	private void getIndentPadding() {
		View view = getView();
		initDecor(view, direction == ChatCellLayout.TRANSLATION_RIGHT);

		containerView = view.findViewById(R.id.pnlMessageContainer);
		dataPanel = view.findViewById(R.id.pnlData);
		secretStub = (ViewStub)view.findViewById(R.id.viewStubSecret);

		topPanel = view.findViewById(R.id.pnlTop);
		bottomPanel = view.findViewById(R.id.pnlBottom);

		loadProgress = (ProgressBar)view.findViewById(R.id.loadProgress);
		avatar = (ImageView)view.findViewById(R.id.imgAvatar);
		cellState = (ChatCellState)view.findViewById(R.id.chatCellState);
		infoText = (TextView)view.findViewById(R.id.txtMessageInfo);
		messageText = (TextView)view.findViewById(R.id.txtMessageText);
		bottomText = (TextView)view.findViewById(R.id.txtMessageBottom);
		contentPanel = view.findViewById(R.id.pnlMessageContent);

		ProgressTinter.tintProgress(loadProgress);
	}

	private void setupListeners() {
		// Left-aligned cells are the incoming ones for the state marker.
		cellState.setIncoming(direction == ChatCellLayout.TRANSLATION_LEFT);

		avatar.setOnClickListener(this);
		// Returning false leaves the long press unconsumed.
		avatar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		messageText.setMovementMethod(LongPressLinkMovement.getInstance());
		messageText.setOnLongClickListener(LongPressLinkMovement.getInstance());
		bottomText.setMovementMethod(LongPressLinkMovement.getInstance());
		bottomText.setOnLongClickListener(LongPressLinkMovement.getInstance());
	}

	@Override
	protected int getGravity(ChatCellLayout direction) {
		if (direction == ChatCellLayout.TRANSLATION_RIGHT)
			return Gravity.END;

		return Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int iPadding){
		// On tablets, right-aligned cells get i10_indent as the first value and left-aligned cells
		// get it as the second. Other screens use iPadding for both.
		if (DeviceInfo.getScreenType() == ScreenType.TABLET || DeviceInfo.getScreenType() ==
				ScreenType.TABLET_HD) {
			if (direction == ChatCellLayout.TRANSLATION_RIGHT)
				return new Pair<Integer, Integer>((int)getContext().getResources().getDimension(R
						.dimen.i10_indent), iPadding);
			else
				return new Pair<Integer, Integer>(iPadding, (int)getContext().getResources().getDimension
						(R.dimen.i10_indent));
		}

		return new Pair<Integer, Integer>(iPadding, iPadding);
	}

	@Override
	public boolean canBind(TextItem2 itemNew, TextItem2 itemOld){
		// The base result is ignored; the new item is detached and binding is always accepted.
		super.canBind(itemNew, itemOld);
		if (itemNew != null)
			itemNew.unbindView(this);
		return true;
	}

	// Sizes the bubble to the widest of the item's texts and caches that text as the caption
	private void layoutBubbleWidth(TextItem2 chatItem) {
		// Clears the widths and minimums left by a previous bind, so the measurements start from
		// content alone.
		containerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		contentPanel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		dataPanel.setMinimumWidth(0);
		bottomPanel.setMinimumWidth(0);
		topPanel.setMinimumWidth(0);

		int iWidth = 0;
		CharSequence cs = chatItem.getCaption();
		if (cs == null) {
			// The strict comparison keeps the first of equally wide texts, e.g. widths 180, 220,
			// 220 pick the second text and 220. An empty list leaves the width at 0 and caches a
			// null caption.
			for (CharSequence text : chatItem.getTexts()) {
				messageText.setText(text);
				topPanel.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int currentWidth = topPanel.getMeasuredWidth();
				if (iWidth < currentWidth) {
					iWidth = currentWidth;
					cs = text;
				}
			}
			// With the caption cached, later binds measure only that one text.
			chatItem.setCaption(cs);
		}
		else {
			messageText.setText(cs);
			topPanel.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iWidth = topPanel.getMeasuredWidth();
		}

		// indent_4 is added to the widest text. All three panels get the same minimum so the top,
		// bottom and data rows line up.
		iWidth += getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);
		topPanel.setMinimumWidth(iWidth);
		bottomPanel.setMinimumWidth(iWidth);
		dataPanel.setMinimumWidth(iWidth);

		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();

		// The content panel and then the container are measured with the new minimums, and their
		// widths are fixed to the results in that order.
		contentPanel.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentPanel.getLayoutParams().width = contentPanel.getMeasuredWidth();
		contentPanel.requestLayout();

		containerView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		containerView.getLayoutParams().width = containerView.getMeasuredWidth();
		containerView.requestLayout();
	}

	@Override
	protected void onBindEntity(TextItem2 chatItem){
		super.onBindEntity(chatItem);
		chatItem.bindView(this);

		// layoutBubbleWidth runs before the text is set below, because its measuring loop leaves
		// messageText holding the last text it measured.
		updateLoadingVisibility(chatItem);
		layoutBubbleWidth(chatItem);
		infoText.setText(chatItem.getDebugLabel());
		cellState.setState(chatItem);
		messageText.setText(chatItem.getSpannedText(), TextView.BufferType.SPANNABLE);
		CharSequence cs = chatItem.getTranslationText();
		// bottomText is overwritten only when translation text exists; updateLoadingVisibility
		// controls whether it is shown.
		if (cs != null)
			bottomText.setText(cs, TextView.BufferType.SPANNABLE);
		setEmotion(chatItem.getAudioDuration());
		onVisibilityChanged(chatItem.isRestricted());

		resetLayoutSize(infoText);
		resetLayoutSize(messageText);
		resetLayoutSize(bottomText);
		resetLayoutSize(topPanel);
		resetLayoutSize(bottomPanel);
		resetLayoutSize(dataPanel);
		resetLayoutSize(contentPanel);
		resetLayoutSize(containerView);
	}

	@Override
	protected void setState(SendState state){
		super.setState(state);

		// Hidden cells keep their background, and dataPanel's drawable changes only on a switch
		// between failed and normal states.
		if (!isHidden()){
			if ((state == SendState.BROKEN || state == SendState.REPEAT)){
				if (!bubbleRed){
					if (outgoing)
						dataPanel.setBackgroundResource(R.drawable.bubble_red_right);
					else
						dataPanel.setBackgroundResource(R.drawable.bubble_red_left);
					bubbleRed = true;
				}
			}
			else {
				if (bubbleRed){
					if (outgoing)
						dataPanel.setBackgroundResource(R.drawable.bubble_green);
					else
						dataPanel.setBackgroundResource(R.drawable.bubble_blue_left);
					bubbleRed = false;
				}
			}
		}
	}
	
	private void updateLoadingVisibility(TextItem2 chatItem) {
		// The progress bar and the bottom text are never shown together: the progress bar shows
		// while the translation is missing or empty.
		if (!chatItem.hasNonEmptyTranslation()) {
			loadProgress.setVisibility(View.VISIBLE);
			bottomText.setVisibility(View.GONE);
		}
		else {
			loadProgress.setVisibility(View.GONE);
			bottomText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only avatar taps are handled.
		if (v.getId() == avatar.getId())
			notifyToggle(direction == ChatCellLayout.TRANSLATION_RIGHT);
	}

	@Override
	public ImageView getAvatarView() {
		return avatar;
	}

	@Override
	public void onTextChanged(CharSequence text) {
		// Reruns the full bind for the current entity, including the bubble measuring.
		onBindEntity(getEntity());
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Pins the view's layout params to its laid-out size, and requests layout only when they
		// differ so the callback does not loop.
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		if (layout.width != view.getWidth() || layout.height != view.getHeight()){
			layout.width = view.getWidth();
			layout.height = view.getHeight();
			view.requestLayout();
		}
	}

	@Override
	public void onLinkClick(String url) {
	}

	@Override
	protected void onVisibilityChanged(boolean visible){
		// The stub is inflated at most once, and a false flag before that changes nothing.
		if (visible){
			if (secretView == null)
				secretView = secretStub.inflate();
			dataPanel.setVisibility(View.GONE);
			secretView.setVisibility(View.VISIBLE);
		}
		else {
			if (secretView != null){
				secretView.setVisibility(View.GONE);
				dataPanel.setVisibility(View.VISIBLE);
			}
		}
	}
}
