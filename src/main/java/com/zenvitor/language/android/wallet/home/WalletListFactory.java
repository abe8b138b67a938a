/*
 * Maps list items to view holders for the wallet balance list. getViewType returns each item's
 * sort order, and createView passes that number to createItem, which picks the row to build.
 */
package com.zenvitor.language.android.wallet.home;

import android.content.Context;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.controllers.BaseLoadingController;
import com.zenvitor.language.android.controllers.ItemView;

public class WalletListFactory implements WalletHomeHost {
    private final Context context;

    public WalletListFactory(Context context) {
        this.context = context;
    }

    /**
     * Type 2 builds a balance row and type 1 a progress row using the account-list progress
     * layout. Any other type returns null.
     */
    public WalletBalanceHolder createItem(ViewGroup parent, int viewType) {
        WalletBalanceHolder holder = null;
        switch (viewType) {
            case 2: {
                holder = new BalanceViewHolder(parent, R.layout.layout_item_wallet);
                break;
            }
            case 1: {
                holder = new BaseLoadingController.WalletProgressController(parent, R.layout.layout_fin_account_list_progress);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getViewType(ChatAdapterItem item) {
        // Sort order doubles as view type, so only items with sort order 1 or 2 get a holder from
        // createItem.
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
