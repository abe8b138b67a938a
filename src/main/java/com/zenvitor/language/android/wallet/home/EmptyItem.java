package com.zenvitor.language.android.wallet.home;

import java.util.ArrayList;
import java.util.List;

/**
 * Row shown in place of the orders when they could not be loaded. Its sort order (3) is also its
 * view type; HomeItemFactory makes no view for it, so the adapter shows its empty row.
 */
class EmptyItem implements WalletItem {
    static final int SORT_ORDER = 3;

    @Override
    public long getStableId() {
        return SORT_ORDER;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    static class Factory {
        /**
         * A new list holding the one empty row.
         */
        static List<WalletItem> createList() {
            List<WalletItem> list = new ArrayList<>();
            list.add(new EmptyItem());
            return list;
        }
    }
}
