/*
 * Marker interface with no methods, implemented by TransferItemList.
 */
package com.zenvitor.language.android.wallet.home;

public interface WalletEntry {
}
