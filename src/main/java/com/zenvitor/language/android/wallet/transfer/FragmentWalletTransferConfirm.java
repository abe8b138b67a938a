/*
 * Confirm tab of the transfer flow. It reads the "Description" JSON and the "From" code from its
 * arguments into a WalletTransaction and builds a TransferConfirmController on its view. The
 * controller's callbacks drive what follows: an edit request asks the host's showTab, and a
 * confirm request shows a dialog with the fee and description. Confirming in that dialog builds a
 * PaymentRequest and passes it to the host's onPaymentRequested. updateArguments re-reads new
 * arguments and rebuilds the controller on the current view.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentRequest;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.wallet.BooleanCallback;
import com.zenvitor.language.android.wallet.transaction.WalletTransaction;

import org.json.JSONObject;

public class FragmentWalletTransferConfirm extends HPFragment implements TransferConfirmController.Listener, BooleanCallback {

	private TransferConfirmController presenter;
	private WalletTransaction transaction;
	private int from;

	@Override
	public Object getCallbackTarget() {
		return getListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_transfer_confirm, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// readArguments must run first because initPresenter uses the transaction it sets.
		readArguments(getArguments());
		initPresenter(view, transaction);
	}

	private void initPresenter(View view, WalletTransaction transaction) {
		// With no transaction (no arguments, or JSON that failed to parse) the tab asks the host
		// to show a tab, which in ActivityWalletTransfer ends the activity.
		if (transaction == null) {
			onEditRequested();
		}
		presenter = new TransferConfirmController(view, transaction, this);
	}

	@Override
	protected void updateArguments(Bundle arguments) {
		setArguments(arguments);
		readArguments(arguments);
		initPresenter(getView(), transaction);
	}

	private void readArguments(Bundle arguments) {
		if (arguments == null)
			return;
		// If parsing throws, the error is logged and both transaction and from keep their earlier
		// values, which are null and 0 on a new fragment.
		try {
			String jsonDescription = arguments.getString("Description");
			transaction = new WalletTransaction(new JSONObject(jsonDescription));
			// A missing "From" gives -1, for which the host's back handling does nothing.
			from = arguments.getInt("From", -1);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	protected void showConfirmDialog() {
		if (transaction == null)
			return;
		// The "%s %s" pair joins the computed fee and the currency, for example "0.50" and "USD"
		// into "0.50 USD". It is highlighted together with the transaction description in the
		// red-packet or plain confirmation text.
		SpannableStringBuilder s = StringUtils.highlightArgs(
				ProgramAccess.getString(isRedPacket()
						? R.string.you_are_about_to_send_red_packet
						: R.string.you_are_about_to_send),
				String.format("%s %s", new Object[]{presenter.computeFee(transaction), transaction.getCurrency()}),
				transaction.getDescription());
		showMenuDialog(new WalletDialogFactory().createConfirmDialog(getContext(), s, this::onConfirmClicked, this::onCancelClicked));
	}

	@SuppressWarnings("unused")
	private void onCancelClicked(View button) {
		onMenuClosed();
	}

	@SuppressWarnings("unused")
	private void onConfirmClicked(View button) {
		// The dialog is not closed here; the host turns on loading and later shows the success
		// dialog or an error toast.
		getListener().onPaymentRequested(buildRequest());
	}

	public TransferHostCallbacks getListener() {
		return (TransferHostCallbacks) super.getCallbackTarget();
	}

	@Override
	public void onEditRequested() {
		getListener().showTab(this);
	}

	@Override
	public void onConfirmRequested() {
		showConfirmDialog();
	}

	@Override
	public void onBackRequested() {
		getListener().onBackPressed();
	}

	/**
	 * The host tells every tab of a changed chat connection (ActivityWalletTransfer casts each to a
	 * BooleanCallback); the confirm tab shows no balance to reload.
	 */
	@Override
	public void onChanged(boolean isConnected) {
	}

	public boolean isRedPacket() {
		// Type 1 means a red packet, and a missing transaction counts as not one.
		return transaction != null && transaction.getTransactionType() == 1;
	}

	public int getFrom() {
		return from;
	}

	private PaymentRequest buildRequest() {
		PaymentRequest request = new PaymentRequest();
		request.setReceiverUid(transaction.getRecipientId());
		request.setPayAmount(transaction.getAmount());
		// The payment description is sent empty, and the transaction's details travel in the pay
		// details field instead.
		request.setPayDesc("");
		request.setPayDetails(transaction.getDetails());
		request.setPayCurrency(transaction.getCurrency());
		request.setPayType(transaction.getTransactionType());
		request.setFee(transaction.getFee());
		request.setLimit(transaction.getLimit());
		return request;
	}
}
