/*
 * Shows the wallet list inside a dialog's content view: the constructor finds the recycler view
 * and gives it a linear layout manager, vertical dividers and the WalletListAdapter passed in,
 * which stays owned by the caller. Cancelling through onCancel calls CancelListener.cancel when
 * one is set.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.DialogButtonsListener;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;
import com.zenvitor.language.android.wallet.home.WalletListAdapter;

public class WalletListController extends DialogButtonsListener implements View.OnClickListener {

    private AttractionsRecyclerView recyclerView;
    /**
     * Shared with TransferAmountController, whose onWalletPicked handles row taps and then calls
     * onMenuClosed.
     */
    private WalletListAdapter adapter;
    private CancelListener listener;

    WalletListController(View rootView, WalletListAdapter adapter, CancelListener listener) {
        super(rootView);

        this.adapter = adapter;
        this.listener = listener;

        bindViews(rootView);
        setupList();
    }

    private void bindViews(View rootView) {
        recyclerView = (AttractionsRecyclerView) rootView.findViewById(R.id.listData);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }


    @Override
    public void onCancel() {
        // A null listener makes cancel a no-op.
        if (listener == null)
            return;

        listener.cancel();
    }

    public interface CancelListener {
        void cancel();
    }
}
