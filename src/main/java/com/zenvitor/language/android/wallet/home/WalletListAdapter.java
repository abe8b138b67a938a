/*
 * Adapter for ChatAdapterItem balance rows. Single adds and bulk adds both go through submitItems
 * with a new combined list. markSelected flags only the balance rows whose currency matches the
 * chosen item.
 */
package com.zenvitor.language.android.wallet.home;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.BaseListAdapter;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.ui.holders.ItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WalletListAdapter extends BaseListAdapter<WalletBalanceHolder, WalletHomeHost, ChatAdapterItem> {

    public WalletListAdapter(WalletHomeHost host, int pageSize) {
        super(host, pageSize);
        setHasStableIds(false);
    }

    protected void addItem(ChatAdapterItem item) {
        // A single item also goes through addAll, so every change reaches the adapter through
        // submitItems.
        addAll(Collections.singletonList(item));
    }

    public void addAll(List<ChatAdapterItem> data) {
        List<ChatAdapterItem> combined = new ArrayList<>(getItems());
        combined.addAll(data);
        submitItems(combined);
    }

    public void markSelected(BalanceItem selected) {
        for (ChatAdapterItem item : getItems()) {
            // Skips any row whose sort order is not 2, such as the placeholder; the cast below
            // relies on sort order 2 marking a BalanceItem.
            if (item.getSortOrder() != 2)
                continue;
            BalanceItem balanceItem = (BalanceItem) item;
            // Every balance row is assigned a value, so the previously selected row is cleared. A
            // null selected item throws NullPointerException.
            balanceItem.setSelected(balanceItem.getCurrency().equals(selected.getCurrency()));
        }
    }

    protected WalletBalanceHolder createEmptyItem(ViewGroup parent) {
        return ItemHolder.createHomeItem(parent, R.layout.list_item_empty);
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for every position, which matches setHasStableIds(false).
        return -1;
    }

    @Override
    protected WalletBalanceHolder createView(ViewGroup parent) {
        return createEmptyItem(parent);
    }
}
