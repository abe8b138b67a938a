package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.DeviceInfo;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.TextSetter;
import com.zenvitor.language.android.chatitem.WalletMessage;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

/**
 * Chat cell for wallet messages. Subclasses supply the direction through isIncoming and the
 * pending status text through getDefaultStatus.
 */
public abstract class ChatMessageCell extends ChatCellBase<WalletMessage> implements View.OnClickListener, TextSetter {
	private ImageView avatarView;
	private TextView statusText;
	private View bottomPanel;
	private TextView bottomText;
	private TextView infoText;
	private View contentPanel;
	private View walletInfoView;
	private ChatCellState cellState;

	ChatMessageCell(Context context, ChatCellLayout direction,
					HudRootView hudContainer, EventListener callback,
					KeyboardListener keyboardListener, ChatBaseHost chatHost) {
		super(context, direction, hudContainer, callback, keyboardListener, chatHost);
	}

	/**
	 * Must run before bindListeners and before any binding, since both use these fields. The state
	 * view counts as incoming only for TEXT_LEFT.
	 */
	void bindViews() {
		View root = getView();
		avatarView = (ImageView) root.findViewById(R.id.imgAvatar);
		bottomText = (TextView) root.findViewById(R.id.txtMessageBottom);
		bottomPanel = root.findViewById(R.id.pnlBottom);
		contentPanel = root.findViewById(R.id.pnlMessageContent);
		statusText = (TextView) root.findViewById(R.id.txtMessageStatus);
		walletInfoView = root.findViewById(R.id.imgWalletInfo);
		infoText = (TextView) root.findViewById(R.id.txtMessageInfo);
		cellState = (ChatCellState) root.findViewById(R.id.chatCellState);
		cellState.setIncoming(direction == ChatCellLayout.TEXT_LEFT);
	}

	void bindListeners() {
		avatarView.setOnClickListener(this);
		contentPanel.setOnClickListener(this);
	}

	@Override
	protected void onBindEntity(WalletMessage entity) {
		// Registers this cell on the entity. canBind unregisters it from the old entity, so a
		// recycled cell stays attached to only one message.
		entity.addTextSetter(this);
		cellState.setState(entity);
		updateStatus();

		bindText(entity);
	}

	@Override
    public boolean canBind(WalletMessage oldEntity, WalletMessage newEntity) {
		// The result of super.canBind is ignored; this always returns true.
		super.canBind(oldEntity, newEntity);
		if (oldEntity != null)
			oldEntity.removeTextSetter(this);
		return true;
	}
	
	void bindText(WalletMessage entity) {
		String text = entity.getAvatarUrl();
		// The text from getAvatarUrl fills the bottom panel. When it is null or empty, the panel
		// is hidden.
		boolean hasText = !StringUtils.isEmpty((CharSequence) text);
		infoText.setText(entity.getDebugLabel());
		bottomPanel.setVisibility(hasText ? View.VISIBLE : View.GONE);
		if (hasText)
			bottomText.setText(text);
	}

	private void setStatus(String text, boolean success) {
		statusText.setTextColor(AppUtils.getColorById(success ? R.color.slimy_green : R.color.lrp_red1));
		statusText.setText(text);
	}

	private void updateStatus(){
		String status = "";
		boolean success = false;
		boolean showInfo = false;
		// Counts not listed here leave an empty status with no success colour. Only 1 is shown
		// green, only 10 shows the wallet info icon, and 6 uses the subclass default while the
		// message is pending.
		switch (getEntity().getCount()) {
			case 0:
				status = AppUtils.getStringById(R.string.reserved);
				break;
			case 1:
				status = AppUtils.getStringById(R.string.accepted);
				success = true;
				break;
			case 2:
				status = AppUtils.getStringById(R.string.error);
				break;
			case 4:
				status = AppUtils.getStringById(R.string.canceled);
				break;
			case 6:
				status = getEntity().isPending() ? getDefaultStatus() : AppUtils.getStringById(R.string.sent);
				break;
			case 8:
				status = AppUtils.getStringById(R.string.refund);
				break;
			case 10:
				status = AppUtils.getStringById(R.string.expired);
				showInfo = true;
				break;
		}
		// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
		walletInfoView.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
		setStatus(status, success);
	}

	private void guardAndDispatch(TransferModel model) {
		FlagSet flags = getChatService().getSelection().getAccount().getProfile().getFlags();
		TransferBlockReason reason = TransferPolicy.checkReceiveAvailability(flags);
		if (reason == TransferBlockReason.ALLOW)
			reason = TransferPolicy.checkReceiveAvailability(flags);
		if (reason != TransferBlockReason.ALLOW) {
			// The error view's retry only calls notifyRefresh; it does not dispatch the action
			// again.
			showHud(new WalletDialogFactory().createTransferErrorView(getContext(), reason, this::onRetry));
		} else {
			dispatchAction(model);
		}
	}

	private void onRetry(View view) {
		notifyRefresh();
	}

	private void dispatchAction(TransferModel model) {
		// Without a callback, the tap on the content is dropped.
		if (callback != null)
			callback.onEvent(this, 107, model);
	}

	abstract boolean isIncoming();
	abstract String getDefaultStatus();

	@Override
	public ImageView getAvatarView(){
		return avatarView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pnlMessageContent:
				guardAndDispatch(getEntity().createViewModel());
				break;
			case R.id.imgAvatar:
				notifyToggle(isIncoming());
				break;
		}
	}

	@Override
	protected int getGravity(ChatCellLayout direction) {
		return isIncoming() ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int indent) {
		// On tablets, the side away from the sender's edge gets i10_indent instead of indent. For
		// example, incoming cells get i10_indent as the first value. Phones use indent on both
		// sides.
		if (DeviceInfo.instance.getScreenType() == DeviceInfo.ScreenType.TABLET || DeviceInfo.instance.getScreenType() == DeviceInfo.ScreenType.TABLET_HD) {
			if (isIncoming())
				return new Pair<>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indent);
			else
				return new Pair<>(indent, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
		} else {
			return new Pair<>(indent, indent);
		}
	}

	@Override
	public void setText(String text) { }

	@Override
	public void setText(CharSequence text) { }

}
