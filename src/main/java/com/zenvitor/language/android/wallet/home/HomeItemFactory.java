package com.zenvitor.language.android.wallet.home;

import android.content.Context;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.controllers.BaseLoadingController;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

/**
 * Maps wallet home list items to view holders. An item's view type is its sort order.
 */
public class HomeItemFactory implements ViewTypeFactory<WalletItemHolder, WalletItem> {
    private final Context context;
    private final TransferItemViewHolder.TransferItemListener itemListener;

    HomeItemFactory(Context context, TransferItemViewHolder.TransferItemListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
    }

    /**
     * Any view type other than 1 (loading) and 3 (empty) gets a transfer row, and every transfer
     * row shares the one item listener.
     */
    public WalletItemHolder createItem(ViewGroup parent, int viewType) {
        switch (viewType) {
            // view type 1 is the loading row
            case 1:
                return new BaseLoadingController.WalletHomeProgressController(parent, R.layout.layout_fin_account_list_progress);
            // the empty row is made by the adapter
            case EmptyItem.SORT_ORDER:
                return null;
            default:
                return new TransferItemViewHolder(parent, R.layout.layout_item_transaction, itemListener);
        }
    }

    /**
     * The sort order is the view type, so the loading row must sort as 1.
     */
    public int itemViewType(WalletItem item) {
        return item.getSortOrder();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getViewType(WalletItem item) {
        return itemViewType(item);
    }

    @Override
    public WalletItemHolder createView(ViewGroup viewGroup, int viewType) {
        return createItem(viewGroup, viewType);
    }
}
