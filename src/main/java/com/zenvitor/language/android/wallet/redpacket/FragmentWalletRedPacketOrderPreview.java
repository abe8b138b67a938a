/*
 * Shows the amount and currency of a transfer that is already ordered. The transfer is parsed from
 * the same arguments the main fragment received. When the arguments are missing or don't parse, it
 * asks its OrderPreviewCallback to close.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;

public class FragmentWalletRedPacketOrderPreview extends AbstractFragmentWalletPreview {
    private TextView amountView;
    private TextView currencyView;

    @Override
    public Object getCallbackTarget() {
        // Returns the parent's callback target cast to OrderPreviewCallback. A target that does
        // not implement it throws ClassCastException here.
        return getCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_red_packet_order_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound on every creation, since the arguments survive recreation.
        Bundle args = getArguments();
        if(args == null) {
            // The close request goes to the callback target, and no views are bound.
            getCallback().closePreview();
            return;
        }
        TransferModel transaction = parseTransaction(args);
        if(transaction == null) {
            getCallback().closePreview();
            return;
        }
        // The views must be found before binding, because bindTransaction writes into these
        // fields.
        findViews(view);
        bindTransaction(transaction);
    }

    private void findViews(View view) {
        amountView = (TextView) view.findViewById(R.id.txtAmount);
        currencyView = (TextView) view.findViewById(R.id.txtCurrencyCode);
    }

    private void bindTransaction(TransferModel transaction) {
        amountView.setText(transaction.getAmount());
        currencyView.setText(transaction.getCurrency());
    }

    public OrderPreviewCallback getCallback() {
        // Other code reads the callback through the parent's getCallbackTarget, and the overridden
        // getCallbackTarget also returns this value.
        return (OrderPreviewCallback)super.getCallbackTarget();
    }

    public interface OrderPreviewCallback {
        void closePreview();
    }
}
