/*
 * A stable list item that also has a title text.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.language.android.adapters.StableItem;

public interface WalletItem extends StableItem {
    String getTitle();
}
