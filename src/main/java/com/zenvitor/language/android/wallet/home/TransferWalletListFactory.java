/*
 * Maps list items to view holders for a wallet picker list. getViewType uses each item's sort
 * order as its view type, and createView turns that type back into a holder through createItem.
 * Every selectable row shares the one wallet-selection callback passed to the constructor.
 */
package com.zenvitor.language.android.wallet.home;

import android.content.Context;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.controllers.BaseLoadingController;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.wallet.transfer.WalletSelectViewHolder;

public class TransferWalletListFactory implements WalletHomeHost {
    private final Context context;
    private final WalletSelectViewHolder.OnWalletSelectedListener transferCallback;

    public TransferWalletListFactory(Context context, WalletSelectViewHolder.OnWalletSelectedListener callback) {
        this.transferCallback = callback;
        this.context = context;
    }

    /**
     * Type 1 builds the progress row and type 2 a checkable wallet row wired to the callback. Any
     * other type leaves holder null, so an item whose sort order is neither 1 nor 2 gets no
     * holder.
     */
    public WalletBalanceHolder createItem(ViewGroup parent, int viewType) {
        WalletBalanceHolder holder = null;
        switch (viewType) {
            case 1: {
                holder = new BaseLoadingController.WalletProgressController(parent, R.layout.layout_wallet_progress);
                break;
            }
            case 2: {
                holder = new WalletSelectViewHolder(parent, R.layout.layout_item_wallet_checkable, transferCallback);
                break;
            }
        }
        return holder;
    }

    /**
     * The sort order is the view type. For example, an item with sort order 2 comes back to
     * createItem as type 2 and gets the checkable row.
     */
    @Override
    public int getViewType(ChatAdapterItem item) {
        return item.getSortOrder();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public WalletBalanceHolder createView(ViewGroup viewGroup, int viewType) {
        return createItem(viewGroup, viewType);
    }
}
