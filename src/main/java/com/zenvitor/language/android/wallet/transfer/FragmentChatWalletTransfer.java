/*
 * Chat variant of the transfer form. Recipient id, name, restrictions and transfer type come from
 * the arguments written by ActivityWalletTransfer.createChatIntent. Before submitting, it checks
 * the amount limit and then the recipient's restrictions with TransferPolicy, and shows a dialog
 * when either blocks.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;

public class FragmentChatWalletTransfer extends BaseWalletTransferFragment {

    private String userId;
    private String name;
    private int restrictions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_wallet_transfer, container, false);
    }

    @Override
    protected void parseArguments(Bundle args) {
        if (args == null)
            return;
        userId = args.getString("UserId");
        name = args.getString("Name");
        restrictions = args.getInt("Restrictions");
        // A missing "Type" gives -1, which getTransferTypeCode sends as 0, a plain transfer; a
        // missing "Restrictions" gives 0.
        setTransferType(args.getInt("Type", -1));
    }

    /**
     * The limit check runs first, and its message formats the entered amount and currency into the
     * over-limit text. Only when that passes are the recipient's restrictions checked, and a
     * non-ALLOW reason shows the matching transfer error.
     */
    @Override
    boolean getNestedManager() {
        if (isAmountValid()) {
            String sMsg = String.format(ProgramAccess.getString(R.string.over_max_limit_error), getAmount(), getCurrency());
            showMenuDialog(new WalletDialogFactory().createMessageDialog(getContext(), sMsg, this::onErrorDialogClicked));
            return false;
        }
        try {
            TransferBlockReason reason = TransferPolicy.checkReceiveAvailabilityById(restrictions);
            if (reason == TransferBlockReason.ALLOW)
                return true;
            showMenuDialog(new WalletDialogFactory().createTransferErrorView(getContext(), reason, this::onWarningDialogClicked));
            return false;
        } catch (Exception e) {
            // If the policy check throws, the error is logged and the method falls through to
            // true, so the submit goes ahead.
            AppLogger.logThrowable(e);
        }
        return true;
    }

    @SuppressWarnings("unused")
    private void onErrorDialogClicked(View button) {
        onMenuClosed();
    }

    @SuppressWarnings("unused")
    private void onWarningDialogClicked(View button) {
        onMenuClosed();
    }

    @Override
    String getRecipientId() {
        return userId;
    }

    @Override
    String getRecipientName() {
        return name;
    }

    @Override
    public void onSendStateChanged() {
        refreshSendState();
    }

    @Override
    int getTransferType() {
        // The "From" code is 1 whatever "Type" holds, so back from the confirm tab returns to the
        // chat tab.
        return 1;
    }
}
