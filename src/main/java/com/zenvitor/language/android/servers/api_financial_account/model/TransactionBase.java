/*
 * Base for order objects built from a JSON string, providing the id and date fields that
 * PaymentDetail inherits.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import com.zenvitor.android.common.json.JsonWrapper;

public class TransactionBase extends JsonWrapper {
    /**
     * Package-private, so only model classes can create one from a string.
     */
    TransactionBase(String data) {
        super(data);
    }

    public String getId(){
        return getString("id");
    }

    public String getDate(){
        return getString("date");
    }
}
