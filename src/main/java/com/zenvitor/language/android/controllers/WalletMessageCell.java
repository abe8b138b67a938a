/*
 * Shows a wallet payment message by extending ChatMessageCell with a wallet info view, an amount
 * text and a wallet text. The constructor looks these up and attaches the click listener once the
 * base class is built, and binding adds the entity's payment title and subtitle to the base text.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.WalletMessage;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class WalletMessageCell extends ChatMessageCell {
	private View walletInfoView2;
	private TextView walletText;
	private TextView amountText;


	public WalletMessageCell(Context context,
							 ChatCellLayout layout,
							 HudRootView viewParent,
							 EventListener eventListener,
							 KeyboardListener keyboardListener,
							 ChatBaseHost chatBaseHost) {

		super(context, layout, viewParent, eventListener, keyboardListener, chatBaseHost);
		// Runs after super, and bindViews must come first because bindListeners uses
		// walletInfoView2.
		bindViews();
		bindListeners();
	}

	@Override
	void bindViews() {
		super.bindViews();

		View view = getView();
		walletInfoView2 = view.findViewById(R.id.imgWalletInfo);
		amountText = (TextView) view.findViewById(R.id.txtMessageAmount);
		walletText = (TextView) view.findViewById(R.id.txtMessageWallet);
	}

	@Override
	void bindListeners() {
		super.bindListeners();
		walletInfoView2.setOnClickListener(this);
	}

	@Override
	String getDefaultStatus() {
		// The default status is the accept string.
		return ProgramAccess.getStringById(R.string.accept);
	}

	@Override
	boolean isIncoming() {
		// Right-aligned wallet cells count as incoming.
		return direction == ChatCellLayout.WALLET_RIGHT;
	}

	@Override
	void bindText(WalletMessage dc) {
		super.bindText(dc);

		// A missing view skips its text. An exception from the entity getters is logged instead of
		// propagating, which can leave the wallet text unset after the amount was set.
		try {
			if (amountText != null) {
				amountText.setText(getEntity().getPaymentTitle());
			}
			if (walletText != null) {
				walletText.setText(getEntity().getSubtitle());
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
