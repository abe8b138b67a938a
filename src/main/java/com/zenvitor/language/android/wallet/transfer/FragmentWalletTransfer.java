/*
 * Plain transfer variant in which the user picks the recipient in a ReceiverPickerController
 * loaded through ChatManager. The picker calls canSelect before accepting a contact; canSelect
 * checks wallet permission and receiving flags and shows the matching dialog when either blocks.
 * Picks, loaded receivers and send-state changes all rerun refreshSendState, which here also needs
 * a picked recipient. The picker's dialog opens through showDialog into onViewReady and closes
 * through close, and its selection is saved and restored in the same bundle as the amount.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;

import java.util.HashSet;

public class FragmentWalletTransfer extends BaseWalletTransferFragment implements ReceiverPickerController.Listener {

    /**
     * Declared as TransferReceiverSource but always created as a ReceiverPickerController in
     * bindViews, which the casts in save and restore rely on.
     */
    private TransferReceiverSource presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_transfer, container, false);
    }

    @Override
    protected void parseArguments(Bundle args) {
        if (args == null)
            return;
        // Type 0 is a plain transfer; with null arguments the field keeps its default of 0 as
        // well.
        setTransferType(0);
    }

    @Override
    String getRecipientName() {
        return presenter.getProfile().getDisplayName();
    }

    @Override
    String getRecipientId() {
        return presenter.getUserId();
    }

    private void loadReceivers() {
        HashSet<String> userIds = new HashSet<>();
        // The empty id set is passed as is, and presenter is given as the receiver of the loaded
        // conversations.
        ChatManager.loadConversations(getProfileSession(), userIds, presenter);
    }

    private boolean hasReceiver() {
        // An empty user id means no recipient has been picked yet.
        return !presenter.getUserId().isEmpty();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Built after super.bindViews so the amount control already exists; setupViews then starts
        // loading receivers into it.
        presenter = new ReceiverPickerController(view.findViewById(R.id.controlReceiver), getActivity(), this);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        loadReceivers();
    }

    @Override
    protected void refreshSendState() {
        loadProfileData(isMessageValid() && isAmountFilled() && hasReceiver());
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Hides the keyboard and any open menu before a dialog covers the form.
        cancelAmountUpdates();
        onHide();
        super.onViewReady(view, savedInstanceState);
    }

    @Override
    public void onSendStateChanged() {
        refreshSendState();
    }

    /**
     * Only the limit is checked here, because recipient permissions were already checked by
     * canSelect when the contact was picked.
     */
    @Override
    boolean getNestedManager() {
        if (isAmountValid()) {
            String sMsg = String.format(ProgramAccess.getString(R.string.over_max_limit_error), getAmount(), getCurrency());
            showMenuDialog(new WalletDialogFactory().createMessageDialog(getContext(), sMsg, this::onErrorDialogClicked));
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    private void onErrorDialogClicked(View button) {
        onMenuClosed();
    }

    /**
     * The receiver picker opens as this fragment's menu dialog, with the picker's dialog state.
     */
    @Override
    public void showDialog(View contentView, Bundle state) {
        onViewReady(contentView, state);
    }

    @Override
    public void close() {
        onMenuClosed();
    }

    @Override
    public void onReceiverPicked(TransferContact transferContact) {
        refreshSendState();
    }

    @Override
    public boolean canSelect(ProfileDetails opponentDetails) {
        // A missing session or opponent refuses the pick without showing a dialog.
        ProfileSession profile = getProfileSession();
        if (profile == null || opponentDetails == null)
            return false;
        // Checks run in order: no wallet feature shows an error, a missing verification or
        // approved provider shows a warning, and any other permission reason falls through to the
        // receiving-flags check.
        TransferBlockReason reason = ProfileHelper.getWalletTransferPermission(profile, opponentDetails);
        String sNickname = opponentDetails.getDisplayName();
        if (reason == TransferBlockReason.WITHOUT_WALLET_FEATURE) {
            showErrorMessage(sNickname);
            return false;
        }
        if (reason == TransferBlockReason.NO_VERIFICATION_FLAG
                || reason == TransferBlockReason.NO_APPROVED_PROVIDER
                || reason == TransferBlockReason.NO_OPPONENT_VERIFICATION_FLAG) {
            showWarning(sNickname);
            return false;
        }
        // ALLOW accepts the pick; any other reason shows the matching transfer error and refuses
        // it.
        TransferBlockReason receiveReason = TransferPolicy.checkReceiveAvailability(opponentDetails.getFlags());
        if (receiveReason == TransferBlockReason.ALLOW)
            return true;
        showMenuDialog(new WalletDialogFactory().createTransferErrorView(getContext(), receiveReason, this::onWarningDialogClicked));
        return false;
    }

    @SuppressWarnings("unused")
    private void onWarningDialogClicked(View button) {
        onMenuClosed();
    }

    @Override
    public void onReceiversLoaded() {
        refreshSendState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((ReceiverPickerController) presenter).saveState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        ((ReceiverPickerController) presenter).restoreState(savedInstanceState);
    }

    @Override
    int getTransferType() {
        // 0 is stored as "From", so back from the confirm tab returns to the plain transfer tab.
        return 0;
    }
}
