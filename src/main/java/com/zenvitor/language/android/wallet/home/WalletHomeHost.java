/*
 * View factory for wallet balance holders that also supplies a Context, which the header adapter
 * uses to load its animation.
 */
package com.zenvitor.language.android.wallet.home;

import android.content.Context;

import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

public interface WalletHomeHost extends ViewTypeFactory<WalletBalanceHolder, ChatAdapterItem> {
    Context getContext();
}
