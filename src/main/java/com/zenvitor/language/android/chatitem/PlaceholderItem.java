package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.moments.items.MomentHeader;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.wallet.home.WalletItem;

/**
 * Filler item for several list types. It has no title, is not comparable and equals any other comparable
 * item. All instances share stable id 1.
 */
public class PlaceholderItem implements ChatAdapterItem, MomentItem, ComparableItem, MomentHeader, WalletItem {

    private final int count;

    public PlaceholderItem(int num) {
        count = num;
    }

    @Override
    public int getSortOrder() {
        return count;
    }

    @Override
    public long getStableId() {
        return 1;
    }

    @Override
    public boolean isSameAs(ComparableItem other) {
        return true;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isComparable() {
        return false;
    }
}
