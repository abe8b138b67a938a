/*
 * Shows a transfer waiting to be accepted, and sends the accept when the user taps the button. The
 * transfer is parsed from the arguments in onViewCreated and kept in a field for onClick. The
 * accept runs transaction.toRequest() through FinAccountServer.fetch. On success a dialog offers
 * to close the screen or go to wallet home. On failure the status code is logged, a generic
 * message is shown and the button is enabled again.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.servers.api_financial_account.model.OrderActionRequest;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.wallet.home.ActivityWalletHome;

public class FragmentWalletRedPacketWaitingPreview extends AbstractFragmentWalletPreview implements View.OnClickListener {
    private View acceptButton;
    private TextView amountView;
    private TextView currencyView;
    private TextView messageView;
    /**
     * Set in onViewCreated before the button gets its listener, so it is non-null whenever onClick
     * runs.
     */
    private TransferModel transaction;

    @Override
    public Object getCallbackTarget() {
        // Returns the parent's callback target cast to WaitingPreviewCallback. A target that does
        // not implement it throws ClassCastException here.
        return getCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_red_packet_waiting_accept, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if(args == null) {
            // Without arguments or a parsed transfer, nothing is bound and the button never gets a
            // listener.
            getCallback().onCloseRequested();
            return;
        }
        // Kept so that onClick can build the request. It is parsed again after recreation, because
        // the arguments survive it.
        transaction = parseTransaction(args);
        if(transaction == null) {
            getCallback().onCloseRequested();
            return;
        }

        findViews(view);
        bindTransaction(transaction);
    }

    private void findViews(View view) {
        acceptButton = view.findViewById(R.id.btnAccept);
        amountView = (TextView) view.findViewById(R.id.txtAmount);
        currencyView = (TextView) view.findViewById(R.id.txtCurrencyCode);
        messageView = (TextView) view.findViewById(R.id.txtMessage);
    }

    private void bindTransaction(TransferModel transaction) {
        // The listener is attached only here, after the transfer parsed, so a tap can never reach
        // onClick with a null transaction.
        acceptButton.setOnClickListener(this);
        amountView.setText(transaction.getAmount());
        currencyView.setText(transaction.getCurrency());
        messageView.setText(transaction.getDetails());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == acceptButton.getId()) {
            // Disabled before sending so repeated taps cannot send a second accept. It is enabled
            // again only if the accept fails.
            acceptButton.setEnabled(false);
            acceptPayment(transaction.toRequest());
        }
    }

    public WaitingPreviewCallback getCallback() {
        return (WaitingPreviewCallback)super.getCallbackTarget();
    }

    private void acceptPayment(OrderActionRequest orderAction) {
        // Called with the accepting-payment text before the request is sent.
        saveFlags(ProgramAccess.getString(R.string.accepting_payment), 0);
        // The result arrives in onPaused of a NoOpFinAccountListener subclass. The parent's
        // onPaused runs first, and then the code branches on result.isSuccess().
        FinAccountServer.fetch(getProfileSession(), orderAction, new NoOpFinAccountListener() {
            @Override
            public void onPaused(ApiResult result) {
                super.onPaused(result);
                if (result.isSuccess()) {
                    showConfirmDialog();
                } else {
                    showError(result.getStatusCode());
                    // Only a failed accept makes the button live again.
                    acceptButton.setEnabled(true);
                }
            }
        });
    }

    private void showConfirmDialog() {
        // The dialog gets two actions: dismissScreen only finishes the activity, and goHome opens
        // wallet home before finishing.
        showMenuDialog(new WalletDialogFactory().createAddedToWalletView(getContext(), this::dismissScreen, this::goHome));
    }

    private void dismissScreen(View v) {
        FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and then the finish is
        // skipped.
        if(activity != null)
            activity.finish();
    }

    private void goHome(View v) {
        // Wallet home is started before the activity finishes, so the preview closes behind it.
        startActivityFromFactory(ActivityWalletHome::createIntent);
        FragmentActivity activity = getActivity();
        if(activity != null)
            activity.finish();
    }

    private void showError(int statusCode) {
        // The status code goes only to the log, and the user sees the generic temporary-error
        // text.
        AppLogger.logMessage("Transaction Error code = " + statusCode);
        showMessage(ProgramAccess.getString(R.string.temporrary_error_message));
    }

    public interface WaitingPreviewCallback {
        /**
         * Used only to close the screen when the arguments are missing or don't parse.
         */
        void onCloseRequested();
    }
}
