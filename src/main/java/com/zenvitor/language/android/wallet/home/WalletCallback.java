/*
 * Receives a model after its data changes, as TransferItem does when profile data arrives.
 */
package com.zenvitor.language.android.wallet.home;

public interface WalletCallback<TValue> {
    void onChanged(TValue model);
}
