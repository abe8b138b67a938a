/*
 * Runs the wallet transfer flow. A form tab (plain transfer or chat transfer) builds a request and
 * hands it here through onSaveState, which opens the confirm tab with that bundle. The confirm
 * tab's onPaymentRequested then sends the payment through FinAccountServer.
 * financialAccountCallback receives the result and either shows a success dialog that ends the
 * activity with RESULT_OK or shows an error toast. Before any tab opens, onSessionReady checks the
 * wallet status and shows an activation prompt instead, and a local "ChatConnection" broadcast,
 * registered in onProfileReady and unregistered in onPause, toggles loading and forwards the
 * connection flag to the current tab.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.Transition;
import android.view.View;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentRequest;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.dialogs.MenuDialogHost;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.wallet.BooleanCallback;
import com.zenvitor.language.android.wallet.activate.ActivityWalletActivate;
import com.zenvitor.language.android.wallet.home.WalletEntry;

public class ActivityWalletTransfer extends HPActivityBase implements MenuDialogHost, TransferHostCallbacks {

	private ProgressDialogHelper toolbar;

	/**
	 * Receives the result of the payment started in onPaymentRequested and clears the loading
	 * state that call turned on.
	 */
	private NoOpFinAccountListener financialAccountCallback = new NoOpFinAccountListener() {
		@Override
		public void onCompleted(ApiResult apiResult, WalletEntry walletEntry) {
			// Returning early while finishing keeps the success dialog or error toast from being
			// shown on an activity that is going away.
			if (isFinishing())
				return;
			setLoading(false);
			if (apiResult.isSuccess())
				showSuccessDialog();
			else
				reload();
		}
	};
	/**
	 * Loading stays on for any state other than 1, including a broadcast with no "State" extra,
	 * which reads as 0.
	 */
	private BroadcastReceiver chatConnectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("ChatConnection".equals(intent.getAction())) {
				// State 1 means the chat connection is up
				int Status = intent.getIntExtra("State", 0);
				ActivityWalletTransfer.this.setLoading(Status != 1);
				// The cast relies on each tab fragment implementing BooleanCallback: the form tabs
				// reload their balance on reconnect, and the confirm tab ignores the call.
				BooleanCallback presenter = (BooleanCallback)getCurrentTabs();
				if (presenter != null)
					presenter.onChanged(Status == 1);
			}
		}
	};

	@Override
	protected Transition createEnterTransition() {
		return createDefaultTransition();
	}

	@Override
	protected Transition createReturnTransition() {
		return createDefaultTransition();
	}

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession profile) {
		setContentView(R.layout.activity_base_layout);
		// With an inactive wallet, the activation prompt from isWalletActivated is the only
		// content, and no tab is opened.
		if (!isWalletActivated(profile))
			return;
		// On a restore nothing is navigated. On a fresh start the intent's fragment tag is tried
		// first, and the plain transfer tab opens only when handleFragmentIntent reports that it
		// handled nothing.
		if (savedInstanceState == null && !handleFragmentIntent(getIntent()))
			navigateToTag("tab_fragment_transfer");
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ChatConnection");
		LocalBroadcastManager.getInstance(this).registerReceiver(chatConnectionReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		onHide();
		// Pairs with the registration in onProfileReady, so connection broadcasts are not
		// delivered while the activity is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatConnectionReceiver);
	}

	/**
	 * Back from the confirm tab returns to the form it came from, using the "From" value the form
	 * stored: 0 opens the plain transfer tab and 1 opens the chat transfer tab. Any other value,
	 * such as the -1 default when "From" was missing, consumes the press without leaving; every
	 * other tab gets the normal back behaviour.
	 */
	@Override
	public void onBackPressed() {
		FragmentTabsBase fragment = getCurrentTabs();
		if (fragment != null && fragment.getTag() != null) {
			String fragmentTag = fragment.getTag();
			if ("tab_fragment_transfer_confirm".equals(fragmentTag)) {
				FragmentWalletTransferConfirm confirm = (FragmentWalletTransferConfirm) fragment;
				switch (confirm.getFrom()) {
					default:
						return;
					case 0:
						navigateToTag("tab_fragment_transfer");
						return;
					case 1:
						navigateToTag("tab_fragment_chat_transfer");
						return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected Timer2 createDataSource() {
		return new CompositeTimer(
				getProfileSession(),
				new ElapsedTimer(getProfileSession()),
				new ServerTimer(getProfileSession()));
	}

	/**
	 * Any tab asking to be shown ends this activity with RESULT_CANCELED. This covers retry,
	 * dialog cancel, the additional-action button and an edit request from the confirm tab.
	 */
	@Override
	public void showTab(FragmentTabsBase fragment) {
		finishWithCode(RESULT_CANCELED);
	}

	@SuppressWarnings("unused")
	public void reload() {
		// Called when the payment call fails; nothing else changes, so the confirm tab stays the
		// current screen and can be confirmed again.
		Toast.makeText(this, ProgramAccess.getString(R.string.temporrary_error_message), Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unused")
	public void showSuccessDialog() {
		// The dialog's dismiss button goes to onDismissClicked, which finishes with RESULT_OK.
		onViewReady(new WalletDialogFactory().createSuccessDialog(this, this::onDismissClicked), createCollapsedArgs());
	}

	@SuppressWarnings("unused")
	private void onDismissClicked(View button) {
		finishWithCode(RESULT_OK);
	}

	@Override
	public void onPaymentRequested(PaymentRequest paymentRequest) {
		// Loading stays on until financialAccountCallback.onCompleted clears it, or until a
		// "ChatConnection" broadcast changes it.
		setLoading(true);
		FinAccountServer.fetch(getProfileSession(), paymentRequest, financialAccountCallback);
	}

	@Override
	public void onSaveState(Bundle bundle) {
		// Called from a form tab's submit with "Description" and "From"; the bundle becomes the
		// confirm tab's arguments.
		navigateWithArgs("tab_fragment_transfer_confirm", bundle);
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ActivityWalletTransfer.class);
		FragmentArgs.putIntentFragment(intent, "tab_fragment_transfer");
		return intent;
	}

	/**
	 * senderKey is stored under "Type", which FragmentChatWalletTransfer reads as its transfer
	 * type, where 1 means a red packet. restrictions is checked later by TransferPolicy before the
	 * form can submit.
	 */
	public static Intent createChatIntent(Context context, int senderKey, String recipientUserId, String recipientName, int restrictions) {
		Intent intent = new Intent(context, ActivityWalletTransfer.class);
		Bundle args = FragmentArgs.putIntentFragment(intent, "tab_fragment_chat_transfer");
		args.putInt("Type", senderKey);
		args.putString("Name", recipientName);
		args.putString("UserId", recipientUserId);
		args.putInt("Restrictions", restrictions);
		return intent;
	}

	@Override
	protected FragmentSwitcher ensureInitialized() {
		// Builds a new adapter on every call.
		return new TransferTabsAdapter(getSupportFragmentManager());
	}

	@Override
	protected ViewSelectorCallback getLoadingController() {
		// Created on first request and then reused, so every caller controls the same progress
		// helper.
		if (toolbar == null)
			this.toolbar = new ProgressDialogHelper(this);
		return this.toolbar;
	}

	/**
	 * Returns true only for wallet status 1. For any other status it shows the activation view,
	 * and both of that view's buttons end the activity.
	 */
	private boolean isWalletActivated(ProfileSession profile) {
		// Status 1 means the wallet is activated
		if (profile.getAccountInfo().getWalletStatus() == 1)
			return true;
		onViewReady(
				new WalletDialogFactory().createActivateWalletView(this, this::onActivateClicked, this::onCancelClicked),
				createCollapsedArgs());
		return false;
	}

	@SuppressWarnings("unused")
	private void onActivateClicked(View button) {
		startActivity(ActivityWalletActivate.createIntent(this));
		// The activation screen is started first; this activity then finishes as cancelled and
		// does not wait for it.
		finishWithCode(RESULT_CANCELED);
	}

	@SuppressWarnings("unused")
	private void onCancelClicked(View button) {
		onMenuClosed();
		finishWithCode(RESULT_CANCELED);
	}
}
