/*
 * Read-only view of one entry in the accounts reply. Its fields come back as strings, except
 * delivery time and decimal places, which are read as ints.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class AccountInfo extends JsonWrapper {

    public AccountInfo(JSONObject object) {
        super(object);
    }

    public String getAccId(){
        return getString("acc_id");
    }

    public String getTitle(){
        return getString("title");
    }

    /**
     * The amount, rate, fee and limits stay strings as received; no number parsing happens here.
     */
    public String getAmount(){
        return getString("amount");
    }

    public String getCurrency(){
        return getString("currency");
    }

    public String getConvRateUsdt(){ return getString("conv_rate_usdt"); }

    public String getFee(){
        return getString("fee");
    }

    public String getLimitTransfer(){
        return getString("limit_transfer");
    }

    public String getLimitRedpacket(){
        return getString("limit_redpacket");
    }

    public int getDeliveryTime(){
        return getInt("delivery_time");
    }

    public int getDecimalPlaces(){
        // Reads the key decimalplaces, which, unlike the other keys, has no underscore.
        return getInt("decimalplaces");
    }
}
