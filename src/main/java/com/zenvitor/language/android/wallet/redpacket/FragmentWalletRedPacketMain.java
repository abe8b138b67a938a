/*
 * Serves as the root fragment of the red-packet preview. It parses the transfer from its
 * arguments, opens one child tab chosen by payment status, and builds the header whose back button
 * calls onCloseRequested. onCloseRequested is the single close path: it calls goBack on the
 * TabSelectionListener target, and that target's goBack ends the activity. The same method also
 * fulfils the waiting tab's callback interface.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;

public class FragmentWalletRedPacketMain extends AbstractFragmentWalletPreview implements FragmentWalletRedPacketWaitingPreview.WaitingPreviewCallback, RedPacketHeaderView.Listener {
    private RedPacketHeaderView headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_red_packet_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a transfer that fails to parse close the screen through the same
        // path as the header's back button.
        if(args == null) {
            onCloseRequested();
            return;
        }
        TransferModel transaction = parseTransaction(args);
        if(transaction == null) {
            onCloseRequested();
            return;
        }

        // The child tab is opened only on a fresh start, since recreation restores it. The header
        // is bound every time.
        if (savedInstanceState == null)
            routeByStatus(transaction);
        bindHeader(view, transaction);
    }

    private void bindHeader(View view, TransferModel transaction) {
        // The header is built on the inflated root and binds itself in its constructor, with this
        // fragment as listener so its back button reaches onCloseRequested.
        headerView = new RedPacketHeaderView(view, transaction, this);
        TextView txtHeader = (TextView) view.findViewById(R.id.txtToolbarHeader);
        // The toolbar title is a fixed string and does not depend on the transfer.
        txtHeader.setText(R.string.red_packet);
    }

    @Override
    protected FragmentSwitcher createTabManager() {
        // Child tabs go into the child fragment manager, so they live inside this fragment.
        return new RedPacketTabs(getChildFragmentManager());
    }

    public void routeByStatus(TransferModel transaction) {
        int transType = transaction.getTransferType();

        // status 6 opens the waiting or ordered tab, 10 the expired one, any other the refunded one
        switch (transaction.getPaymentStatus()) {
            case 6:
                // For example, status 6 with transfer type 3 opens the ordered tab, and with type
                // 0 or -1 the waiting tab. Those two tabs receive this fragment's arguments so
                // they can parse the transfer again, while the expired and refunded tabs get null.
                if(transType != 0 && transType != -1)
                    openTab("tab_fragment_ordered", getArguments());
                else
                    openTab("tab_fragment_waiting", getArguments());
                break;
            case 10:
                openTab("tab_fragment_expired", null);
                break;
            default:
                openTab("tab_fragment_refunded", null);
                break;
        }
    }

    @Override
    public void onCloseRequested() {
        // If there is no callback target, the close request is dropped and the screen stays open.
        TabSelectionListener callback = (TabSelectionListener)getCallbackTarget();
        if(callback != null) {
            callback.goBack(this);
        }
    }

}
