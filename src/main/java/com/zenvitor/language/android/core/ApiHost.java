package com.zenvitor.language.android.core;

/**
 * Holds the service API clients built from an endpoint set.
 */
public interface ApiHost {
    PaymentMethods getPaymentMethods();
}
