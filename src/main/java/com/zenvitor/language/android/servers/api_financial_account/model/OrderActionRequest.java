/*
 * Request body that names an order by id and a numbered action to take on it, with optional action
 * details as a string.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import com.zenvitor.android.common.json.JsonWrapper;

public class OrderActionRequest extends JsonWrapper {

    public void setOrderId(String orderId){
        putObject("order_id", orderId);
    }

    public void setAction(int action){
        putInt("action", action);
    }

    public void setActionDetails(String data){
        putObject("action_details", data);
    }
}
