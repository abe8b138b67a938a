/*
 * Item view type for holders that show ChatAdapterItem balance rows.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.controllers.ItemView;

public interface WalletBalanceHolder extends ItemView<ChatAdapterItem> {
}
