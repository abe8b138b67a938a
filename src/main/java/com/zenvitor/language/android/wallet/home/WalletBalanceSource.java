/*
 * Exposes grouped balances: empty, visible and positive lists, and whether the visible list was
 * topped up from the empty one. BalanceGroups implements it and WalletSectionController reads it.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.language.android.chatitem.ChatAdapterItem;

import java.util.List;

public interface WalletBalanceSource {
    List<ChatAdapterItem> getEmptyBalances();
    List<ChatAdapterItem> getVisibleBalances();
    List<ChatAdapterItem> getPositiveBalances();
    boolean isFilledFromEmpty();
}
