/*
 * Thin JsonWrapper around a JSON object, with no accessors of its own; PaymentDetail builds one
 * from its data field.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class DataBlock extends JsonWrapper {
    public DataBlock(JSONObject data) {
        super(data);
    }
}
