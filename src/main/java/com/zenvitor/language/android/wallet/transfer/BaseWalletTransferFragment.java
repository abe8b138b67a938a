/*
 * Shared logic for the two transfer form tabs: amount entry, an optional message, balance loading
 * and handing a finished request to the host. onViewCreated fixes the order of setup: the
 * subclass's parseArguments sets the transfer type, bindViews builds the TransferAmountController
 * with that type's code, and setupViews wires the buttons. After that the balance is fetched and
 * any saved state is restored. Amount changes, message edits and subclass events all pass through
 * refreshSendState, which enables the send button. Pressing send runs the subclass gate
 * getNestedManager, then passes a bundle with the request's string form and the source tab code to
 * TransferHostCallbacks.onSaveState.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.ui.activities.ActivitySimpleBrowser;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.wallet.BooleanCallback;
import com.zenvitor.language.android.wallet.activate.SimpleTextWatcher;
import com.zenvitor.language.android.wallet.home.ActivityWalletHome;
import com.zenvitor.language.android.wallet.home.BalanceItem;
import com.zenvitor.language.android.wallet.home.WalletBalanceSource;
import com.zenvitor.language.android.wallet.transaction.WalletTransferRequest;

abstract class BaseWalletTransferFragment extends HPFragment implements View.OnClickListener, BooleanCallback, TransferAmountController.Callbacks {

    private View backButton;
    private View sendButton;
    private View additionalActionButton;
    private EditText messageInput;
    private TransferAmountController amountControl;
    /**
     * 1 marks a red packet; -1 means no type was given and is sent as 0 by getTransferTypeCode.
     */
    private int transferType;

    /**
     * Branches on apiResult. Success with at least one positive balance hands the balances to the
     * amount control, success with none shows the no-wallet dialog, and any other result shows the
     * retry dialog.
     */
    private NoOpFinAccountListener financialAccountCallback = new NoOpFinAccountListener() {
        @Override
        public void onFailed(ApiResult apiResult, WalletBalanceSource walletBalanceSource) {
            // The sync can finish after this fragment is detached; touching its views or context
            // then would fail.
            if (!isAdded())
                return;
            amountControl.setLoading(false);
            if (apiResult.isSuccess()) {
                if (walletBalanceSource.getPositiveBalances().size() > 0)
                    amountControl.onBalancesLoaded(walletBalanceSource);
                else
                    showAccountErrorDialog();
            } else
                showRetryDialog();
        }
    };

    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedViewState) {
        super.onViewCreated(view, savedViewState);
        // parseArguments must come before bindViews because the amount controller is built with
        // getTransferTypeCode(), and restoreState must come after bindViews because it uses
        // amountControl.
        parseArguments(getArguments());
        bindViews(view);
        setupViews(view);
        loadBalanceIfReady();
        if (savedViewState != null)
            restoreState(savedViewState);
    }

    protected void restoreState(Bundle savedInstanceState) {
        amountControl.restoreState(savedInstanceState);
        // A restored amount can already satisfy the send rules, so the button state is recomputed
        // right away.
        refreshSendState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        amountControl.saveState(outState);
    }

    /**
     * Subclasses call this from parseArguments, before bindViews reads the type.
     */
    protected void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    protected void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        sendButton = view.findViewById(R.id.btnSend);
        additionalActionButton = view.findViewById(R.id.btnAdditionalAction);

        amountControl = new TransferAmountController(view.findViewById(R.id.controlAmount), getActivity(), getTransferTypeCode(), null, this);

        messageInput = (EditText) view.findViewById(R.id.txtMessage);
    }

    protected void setupViews(View view) {
        ((TextView)view.findViewById(R.id.txtToolbarHeader)).setText(isRedPacket() ? R.string.red_packet : R.string.transfer);

        sendButton.setOnClickListener(this);
        // The send button starts disabled; only refreshSendState through loadProfileData enables
        // it.
        sendButton.setEnabled(false);

        backButton.setVisibility(View.INVISIBLE);

        additionalActionButton.setOnClickListener(this);

        // Only red packets need a message, so only they recheck the send state on each edit.
        if (isRedPacket())
            messageInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    refreshSendState();
                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAmountUpdates();
    }

    @Override
    public void showMenuDialog(View view) {
        cancelAmountUpdates();
        onHide();
        super.showMenuDialog(view);
    }

    protected void cancelAmountUpdates() {
        // amountControl is null until bindViews has run, so a pause or dialog before view creation
        // must skip it.
        if (amountControl != null) amountControl.hideKeyboard();
    }

    protected void refreshSendState() {
        // Example: a plain transfer with an amount entered enables send, while a red packet whose
        // message is only spaces stays disabled. FragmentWalletTransfer adds the picked-recipient
        // condition.
        loadProfileData(isMessageValid() && isAmountFilled());
    }

    protected boolean isAmountFilled() {
        return amountControl.hasAmount();
    }

    protected boolean isMessageValid() {
        // Only red packets require a message
        if (transferType != 1)
            return true;
        // Trimming means a message of only whitespace does not count.
        return !TextUtils.isEmpty(messageInput.getText().toString().trim());
    }

    private void loadBalanceIfReady() {
        // Skips the fetch when there is no session or the user's language list is empty;
        // onChanged(true) tries again on the next reconnect.
        if (getProfileSession() == null || getProfileSession().getUser().getLanguages().getEntries().isEmpty())
            return;
        fetchBalance();
    }

    private void fetchBalance() {
        // Loading stays on until financialAccountCallback handles the sync result.
        amountControl.setLoading(true);
        FinAccountServer.syncAll(getProfileSession(), financialAccountCallback);
    }

    protected void showRetryDialog() {
        showMenuDialog(new WalletDialogFactory().createLoadFailedDialog(getContext(), this::onRetryClicked));
    }

    @SuppressWarnings("unused")
    private void onRetryClicked(View button) {
        // openTab asks the host to show this tab; ActivityWalletTransfer answers by ending the
        // activity with RESULT_CANCELED.
        openTab(this);
        onMenuClosed();
    }

    protected boolean isAmountValid() {
        // True when the controller reports that the amount exceeds the balance; both subclasses'
        // getNestedManager treat true as a reason to block the submit.
        return amountControl.exceedsBalance();
    }

    /**
     * Subclass gate run by submit; a false result stops the submit after the subclass has shown
     * its own dialog.
     */
    abstract boolean getNestedManager();

    /**
     * The value stored under "From"; the host's back handling maps 0 to the plain transfer tab and
     * 1 to the chat tab.
     */
    abstract int getTransferType();

    abstract String getRecipientName();

    abstract String getRecipientId();

    abstract void parseArguments(Bundle args);

    protected void loadProfileData(boolean hasToLoad) {
        sendButton.setEnabled(hasToLoad);
    }

    protected int getTransferTypeCode() {
        // Example: -1 becomes 0, and 1 stays 1, so a missing type goes out as a plain transfer.
        return transferType == -1 ? 0 : transferType;
    }

    protected boolean isRedPacket() {
        return transferType == 1;
    }

    protected String getAmount() {
        return amountControl.getAmountText();
    }

    protected String getCurrency() {
        return amountControl.getCurrencyCode();
    }

    protected String getMessage() {
        return String.valueOf(messageInput.getText());
    }

    protected void showAccountErrorDialog() {
        onViewReady(
                new WalletDialogFactory().createNoWalletDialog(getContext(), this::onWalletHomeClicked, this::onCancelDialogClicked),
                createArgs());
    }

    @SuppressWarnings("unused")
    private void onWalletHomeClicked(View button) {
        startActivityFromFactory(ActivityWalletHome::createIntent);
        onMenuClosed();
        openTab(this);
    }

    @SuppressWarnings("unused")
    private void onCancelDialogClicked(View button) {
        onMenuClosed();
        openTab(this);
    }

    public TransferHostCallbacks getListener() {
        return (TransferHostCallbacks) super.getCallbackTarget();
    }

    @Override
    public void onAmountUpdated() {
        refreshSendState();
    }

    @Override
    public void onHelpRequested() {
        startActivityFromFactory(this::createBrowserIntent);
    }

    public void onClick(View view) {
        TransferHostCallbacks listener = getListener();
        // With no host callbacks attached, both buttons do nothing.
        if (listener == null)
            return;
        switch (view.getId()) {
            case R.id.btnSend:
                submit();
                return;
            case R.id.btnAdditionalAction:
                listener.showTab(this);
                return;
        }
    }

    /**
     * The keyboard and any open menu are hidden before the gate, so a blocking dialog from
     * getNestedManager shows over the bare form.
     */
    private void submit() {
        amountControl.hideKeyboard();
        onHide();
        if (!getNestedManager())
            return;
        Bundle bundle = new Bundle();
        // FragmentWalletTransferConfirm parses this string with JSONObject, so the request's
        // string form must be JSON it can read.
        bundle.putString("Description", buildTransferRequest().toString());
        bundle.putInt("From", getTransferType());

        TransferHostCallbacks listener = getListener();
        if (listener == null)
            return;
        listener.onSaveState(bundle);
    }

    public void showErrorMessage(String sMessage) {
        new WalletDialogFactory(getContext(), this::showMenuDialog).showNoWalletFeature(true, sMessage, null, this::onErrorDialogClicked);
    }

    @SuppressWarnings("unused")
    private void onErrorDialogClicked(View button) {
        onMenuClosed();
    }

    public void showWarning(String sMessage) {
        new WalletDialogFactory(getContext(), this::showMenuDialog).showNotVerified(true, sMessage, null, this::onWarningDialogClicked);
    }

    @SuppressWarnings("unused")
    private void onWarningDialogClicked(View button) {
        onMenuClosed();
    }

    @SuppressWarnings("unused")
    @Override
    public void onChanged(boolean isConnected) {
        // Only a reconnect triggers a reload; on disconnect the host's loading state covers the
        // form.
        if (isConnected)
            loadBalanceIfReady();
    }

    private WalletTransferRequest buildTransferRequest() {
        WalletTransferRequest request = new WalletTransferRequest();
        BalanceItem balanceItem = amountControl.getWallet();
        request.setRecipientId(getRecipientId());
        request.setAmount(amountControl.getAmountText());
        request.setMessage(getMessage());
        // Red packets draw from the balance's red-packet wallet code and other transfers from its
        // normal wallet code.
        request.setWalletCode(isRedPacket() ? balanceItem.getRedPacketWalletCode() : balanceItem.getWalletCode());
        request.setRecipientName(getRecipientName());
        request.setSenderKey(balanceItem.getSenderKey());
        request.setFee(balanceItem.getFee());
        // The type code is used, so an unset type of -1 is sent as 0.
        request.setTransferType(getTransferTypeCode());
        request.setCurrencyCode(balanceItem.getCurrencyCode());
        request.setRecipientNickname(balanceItem.getNicknameText());
        // setAmount and setAmountText both receive the controller's amount text.
        request.setAmountText(getAmount());
        request.setLimit(balanceItem.getLimit());
        request.setCurrency(getCurrency());
        return request;
    }

    public void openTab(FragmentTabsBase fragment) {
        TransferHostCallbacks listener = getListener();
        if (listener == null)
            return;
        listener.showTab(fragment);
    }

    /**
     * The help page title follows the same red-packet or transfer choice as the toolbar header.
     */
    private Intent createBrowserIntent(Activity activity) {
        return ActivitySimpleBrowser.createIntent(
                activity,
                "https://support.example/hc/en-us/articles/360012360352",
                ProgramAccess.getString(getTransferTypeCode() == 1 ? R.string.red_packet : R.string.transfer));
    }
}
