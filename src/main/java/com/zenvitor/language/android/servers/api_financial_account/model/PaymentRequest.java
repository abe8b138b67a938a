/*
 * Payment fields sent by submitPayment, which merges them into the request header.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class PaymentRequest extends JsonWrapper {

    public void setReceiverUid(String receiverUid) {
        putObject("receiver_uid", receiverUid);
    }

    public void setPayType(int payType) {
        putInt("pay_tp", payType);
    }

    public void setPayAmount(String text) {
        putObject("pay_amount", text);
    }

    public void setPayDesc(String text) {
        putObject("pay_desc", text);
    }

    public void setPayDetails(String text) {
        putObject("pay_details", text);
    }

    public void setFee(String text) {
        putObject("fee", text);
    }

    public void setLimit(String text) {
        putObject("limit", text);
    }

    /**
     * pay_currency is nested in its own JSON object and stored as a string under data, the key
     * PaymentHistoryItem reads CurrencyInfo from; for example, "USD" becomes the string
     * {"pay_currency":"USD"}.
     */
    public void setPayCurrency(String text){
        JSONObject json = new JSONObject();
        try {
            json.put("pay_currency", text);
            putObject("data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
