/*
 * Drives a call-record row in a chat list. It finds its views once, fills the status text and
 * label from a CallChatItem on each bind, and handles taps on the avatar and the message.
 * ChatCellBase calls getGravity and getPadding while wrapping the layout, and calls onBindEntity
 * from bind after it decides whether to hide the row. This class therefore checks isHidden to
 * decide whether to refresh its text. Layout listeners pin each panel to its measured size after
 * the bind resets it to wrap content.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.AppInfo.ScreenType;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.spans.LongPressLinkMovement;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CallChatItem;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class CallMessageCell extends ChatCellBase<CallChatItem> implements View.OnClickListener, View.OnLayoutChangeListener, ChatBase {

	private TextView infoText;
	private TextView messageText;
	private View contentPanel;
	private View textPanel;
	private View infoPanel;
	private ImageView avatarView;
	private View containerPanel;

	public CallMessageCell(Context context, ChatCellLayout cellLayout, HudRootView rootView, EventListener callback,
                           KeyboardListener hudListener, ChatBaseHost chatService) {
		super(context, cellLayout, rootView, callback, hudListener, chatService);
		initViews();
		// initViews must run first because bindListeners uses every view it finds.
		bindListeners();
	}

	private void bindListeners() {
		messageText.setMinimumWidth(getView().getResources().getDimensionPixelSize(R.dimen.chat_text_min_width));
		// The shared LongPressLinkMovement instance handles link movement and long presses in the
		// message text.
		messageText.setMovementMethod(LongPressLinkMovement.getInstance());
		messageText.setOnLongClickListener(LongPressLinkMovement.getInstance());
		containerPanel.addOnLayoutChangeListener(this);
		contentPanel.addOnLayoutChangeListener(this);
		messageText.addOnLayoutChangeListener(this);
		infoPanel.addOnLayoutChangeListener(this);
		infoText.addOnLayoutChangeListener(this);
		avatarView.setOnClickListener(this);
		// NO_LONG_CLICK returns false, so long presses on the avatar are not consumed.
		avatarView.setOnLongClickListener(NO_LONG_CLICK);
		containerPanel.setOnClickListener(this);
		messageText.setOnClickListener(this);
		getWrapper().setOnClickListener(this);
	}
	
	@Override
	protected int getGravity(ChatCellLayout cellLayout) {
		if (cellLayout == ChatCellLayout.CALL_RIGHT)
			return Gravity.END;
        else
			return Gravity.START;
	}

    @Override
    protected Pair<Integer, Integer> getPadding(ChatCellLayout cellLayout, int indentPadding) {
        // ChatCellBase calls this from its constructor, before this class's fields are set, so it
        // may use only the layout and the context. The first element becomes left padding and the
        // second right padding. On tablets, CALL_RIGHT cells get i10_indent on the left and all
        // others on the right; phones use indentPadding on both sides.
        boolean isTablet = DeviceInfo.getScreenType() == ScreenType.TABLET || DeviceInfo.getScreenType() == ScreenType.TABLET_HD;
        if (!isTablet)
            return new Pair<Integer, Integer>(indentPadding, indentPadding);

        if (cellLayout == ChatCellLayout.CALL_RIGHT)
            return new Pair<Integer, Integer>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indentPadding);
        else
            return new Pair<Integer, Integer>(indentPadding, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
    }

	private void initViews() {
		View view = getView();

		containerPanel = view.findViewById(R.id.pnlMessageContainer);
		avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
		messageText = (TextView) view.findViewById(R.id.txtMessageText);
		infoText = (TextView) view.findViewById(R.id.txtMessageInfo);
		contentPanel = view.findViewById(R.id.pnlMessageContent);
		textPanel = view.findViewById(R.id.pnlMessageText);
		infoPanel = view.findViewById(R.id.pnlMessageInfo);
	}

	@Override
	public boolean canBind(CallChatItem prevEntity, CallChatItem entity) {
		// The base result is ignored, and binding always proceeds after the old entity is detached
		// from this reused cell.
		super.canBind(prevEntity, entity);
		if (prevEntity != null)
			prevEntity.unbindView(this);
		return true;
	}

	@Override
	protected void onBindEntity(CallChatItem entity) {
		entity.bindView(this);
		// Text is refreshed only when the cell is not hidden. A call item without a call collapses
		// the wrapper and clears both texts, and a missed call is shown in red.
		if (!isHidden()) {
			if (entity.hasCall()) {
				setWrapperVisibility(View.VISIBLE);
				messageText.setTextColor(ProgramAccess.getColor(entity.isMissedCall() ? R.color.lrp_red2 : R.color.lrp_black1));
				textPanel.setMinimumWidth(infoPanel.getWidth());
				messageText.setText(entity.getHighlightedStatusText(), TextView.BufferType.SPANNABLE);
				infoText.setText(entity.getDebugLabel());
			} else {
				setWrapperVisibility(View.GONE);
				messageText.setText("");
				infoText.setText("");
			}
		}
		// Sizes are reset even for hidden cells, so the layout listeners remeasure the panels.
		resetLayoutSize(infoText);
		resetLayoutSize(messageText);
		resetLayoutSize(infoPanel);
		resetLayoutSize(contentPanel);
		resetLayoutSize(containerPanel);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// When the info text changes, the text panel is widened to the info panel and the content
		// panel is re-wrapped; when the content panel changes, the container is re-wrapped. Then
		// the view's params are pinned to its laid-out size, with a new layout requested only on a
		// mismatch.
		if (v.getId() == infoText.getId()) {
			textPanel.setMinimumWidth(infoPanel.getWidth());
			resetLayoutSize(contentPanel);
		} else if (v.getId() == contentPanel.getId())
			resetLayoutSize(containerPanel);

		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params.width != v.getWidth() || params.height != v.getHeight()) {
			params.width = v.getWidth();
			params.height = v.getHeight();
			v.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		// Avatar taps send a toggle that is true for CALL_RIGHT. Taps on the container or the
		// message text go to onTextClick, and other views, including the wrapper, match no branch.
		if (v.getId() == avatarView.getId())
			notifyToggle(direction == ChatCellLayout.CALL_RIGHT ? true : false);
		else if (v.getId() == containerPanel.getId() || v.getId() == messageText.getId())
			onTextClick();
	}

	private void onTextClick() {
		// Only a bound, selectable entity sends the action event, which is true for CALL_RIGHT.
		if (getEntity() != null && getEntity().isSelectable())
			notifyAction(direction == ChatCellLayout.CALL_RIGHT ? true : false);
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}
}
