/*
 * Implements every Callback method with an empty body. A caller can pass it to ignore all events,
 * or subclass it and override only the events it needs.
 */
package com.zenvitor.language.android.servers.api_financial_account;

import com.zenvitor.language.android.wallet.home.WalletBalanceSource;
import com.zenvitor.language.android.wallet.home.WalletEntry;
import com.zenvitor.language.android.wallet.home.WalletGroupSource;

public class NoOpFinAccountListener  implements FinAccountServer.Callback  {
	@Override public void onStarted(ApiResult code) { }
	@Override public void onUpdated(ApiResult code, WalletGroupSource data) { }
	@Override public void onFailed(ApiResult code, WalletBalanceSource data) { }
	@Override public void onCompleted(ApiResult code, WalletEntry data) { }
	@Override public void onPaused(ApiResult code) { }
	@Override public void onResumed(ApiResult code) { }
	@Override public void onStopped(ApiResult code) { }
}
