/*
 * One entry in the payment history list, with typed getters and a cached currency view of its data
 * object.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class PaymentHistoryItem extends JsonWrapper {

    /**
     * Built on the first call to getCurrencyInfo and reused afterwards, so the data object is
     * parsed once per item.
     */
    private CurrencyInfo currencyInfo;

    public PaymentHistoryItem(JSONObject object) {
        super(object);
    }

    public String getOpponentUid() {
        return getString("opponent_uid");
    }

    public int getPayType() {
        return getInt("pay_tp");
    }

    public String getPayAmount() {
        // Uses "0" as the default when pay_amount is missing.
        return getStringOrDefault("pay_amount", "0");
    }

    public CurrencyInfo getCurrencyInfo() {
        if (currencyInfo == null) {
            JSONObject object = parseJsonObject("data");
            currencyInfo = new CurrencyInfo(object);
        }
        return currencyInfo;
    }

    public long getOrderId() {
        return getLong("order_id");
    }

    public String getDate() {
        return getString("date");
    }
}
