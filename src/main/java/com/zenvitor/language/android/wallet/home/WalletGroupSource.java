/*
 * Supplies wallet items and whether the set is complete, as TransferSection does.
 */
package com.zenvitor.language.android.wallet.home;

import java.util.List;

public interface WalletGroupSource {
    List<WalletItem> getItems();
    boolean isComplete();
}
