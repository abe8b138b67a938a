/*
 * Declares what a transfer screen's host must provide: switching tabs, going back, taking a
 * payment request and saving state into a Bundle.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.os.Bundle;

import com.zenvitor.language.android.servers.api_financial_account.model.PaymentRequest;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;

public interface TransferHostCallbacks {
    void showTab(FragmentTabsBase fragment);

    void onBackPressed();

    void onPaymentRequested(PaymentRequest request);

    void onSaveState(Bundle outState);
}
