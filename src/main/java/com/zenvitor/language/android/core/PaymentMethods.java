package com.zenvitor.language.android.core;

/**
 * The wallet (payment) request URLs, one for each server method.
 */
public interface PaymentMethods {
    String getBindAccountMethod();

    String getAccountStatsMethod();

    String getTransferMethod();

    String getTransferAnswerMethod();

    String getPaymentHistoryMethod();

    String getGetLinkMethod();

    String getUnbindAccountMethod();
}
