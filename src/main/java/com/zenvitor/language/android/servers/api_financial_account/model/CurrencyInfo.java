/*
 * Wraps the data object of a payment history item, from which only the pay_currency string is
 * read.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class CurrencyInfo extends JsonWrapper {
    public CurrencyInfo(JSONObject data) {
        super(data);
    }

    public String getPayCurrency() {
        return getString("pay_currency");
    }
}
