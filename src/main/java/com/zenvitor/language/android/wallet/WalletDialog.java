/*
 * Shows a transfer or a red packet in a view inflated from one of two layouts, chosen by the
 * model's pay type, with a shared header and an action button. The dialog handles the button's
 * click itself and hands the model to its Listener, which also serves as the header's listener.
 */
package com.zenvitor.language.android.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.wallet.redpacket.RedPacketHeaderView;

public class WalletDialog implements View.OnClickListener{
    private TransferModel info;
    private final Listener listener;
    private final View view;

    public WalletDialog(@NonNull Context context, @NonNull TransferModel info, @NonNull Listener listener) {
        this.listener = listener;
        this.info = info;
        // pay type 1 is a red packet, anything else a transfer
        int layout = (info.getPayType() == 1)
                ? R.layout.layout_wallet_red_packet_dialog
                : R.layout.layout_wallet_transfer_dialog;

        LayoutInflater li = LayoutInflater.from(context);
        view = li.inflate(layout, null);

        bindView(view, info);
    }

    private void bindView(@NonNull View view, @NonNull TransferModel info) {
        // the header binds itself to the view
        new RedPacketHeaderView(view, info, listener);
        // Only pay type 0 fills in the amount and currency; other types that fall to the transfer
        // layout leave those fields as inflated.
        if (info.getPayType() == 0) {
            ((TextView) view.findViewById(R.id.txtAmount)).setText(info.getAmount());
            ((TextView) view.findViewById(R.id.txtCurrencyCode)).setText(info.getCurrency());
        }
        view.findViewById(R.id.btnAction).setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAction) {
            // The listener is told before the view changes. For pay type 0 the button then goes
            // GONE and a progress view, if the layout has one, takes its place, so the action
            // cannot be tapped twice.
            listener.onAction(info);
            if (info.getPayType() == 0) {
                view.findViewById(R.id.btnAction).setVisibility(View.GONE);
                View progressView = view.findViewById(R.id.progress);
                if (progressView != null)
                    progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface Listener extends RedPacketHeaderView.Listener {
        void onAction(TransferModel info);
    }
}
