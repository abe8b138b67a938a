/*
 * Order returned by a payment call.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

public class PaymentDetail extends TransactionBase {

    /**
     * Field initialisers run after super(data) completes, so parseJsonObject already sees the
     * order's JSON here.
     */
    private final DataBlock data = new DataBlock(parseJsonObject("data"));

    public PaymentDetail(String data) {
        super(data);
    }

    public int getPayType(){
        return getInt("pay_tp");
    }
}
