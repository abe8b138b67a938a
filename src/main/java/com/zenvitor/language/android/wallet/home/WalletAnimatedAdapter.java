/*
 * Lists WalletItem rows for a HomeItemFactory, starting with a placeholder item with id 1 that
 * loadMore removes. addItem appends to the backing list and reports one insert. addAll instead
 * passes a combined copy to submitItems. A row with sort order 2 slides in from the right only
 * when its position is beyond every position already animated.
 */
package com.zenvitor.language.android.wallet.home;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.BaseListAdapter;
import com.zenvitor.language.android.chatitem.PlaceholderItem;
import com.zenvitor.language.android.ui.holders.ItemHolder;

import java.util.ArrayList;
import java.util.List;

class WalletAnimatedAdapter extends BaseListAdapter<WalletItemHolder, HomeItemFactory, WalletItem> {

    WalletAnimatedAdapter(HomeItemFactory factory, int pageSize) {
        super(factory, pageSize);
        addHeader();
    }

    /**
     * Starts at -1 so position 0 can animate, and it only ever grows. For example, binding 0, 1
     * and 2 animates each row, but binding 1 again does not.
     */
    private int lastAnimatedPosition = -1;

    // Appends the loading placeholder item (id 1)
    public void addHeader() {
        addItem(new PlaceholderItem(1));
    }

    @Override
    protected WalletItemHolder createView(ViewGroup parent) {
        // Every view created here uses the list_item_empty layout.
        return createEmptyItem(parent);
    }

    private void addItem(WalletItem item) {
        getItems().add(item);
        // The new item is last, so getItemCount() - 1 is its position.
        notifyItemInserted(getItemCount() - 1);
    }

    public void addAll(List<WalletItem> newItems) {
        // Combines the current items and the new ones in a copy, so submitItems receives a fresh
        // list instead of the adapter's own.
        List<WalletItem> combined = new ArrayList<>(getItems());
        combined.addAll(newItems);
        submitItems(combined);
    }

    protected WalletItemHolder createEmptyItem(ViewGroup parent) {
        return ItemHolder.createGroupItem(parent, R.layout.list_item_empty);
    }

    @Override
    protected void onBindView(WalletItemHolder holder, WalletItem item, int position) {
        super.onBindView(holder, item, position);
        if (position > lastAnimatedPosition && item.getSortOrder() == 2) {
            Animation animation = AnimationUtils.loadAnimation(getViewFactory().getContext(), R.anim.slidefromright);
            holder.getView().startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    // Removes the loading placeholder item (id 1)
    public void loadMore() {
        removeItemById(1L);
    }
}
