/*
 * Item view type for WalletItem rows, as created in WalletAnimatedAdapter.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.language.android.controllers.ItemView;

public interface WalletItemHolder extends ItemView<WalletItem> {
}
