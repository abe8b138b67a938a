/*
 * Reads an order update status ("upd_order_st") and a pay type ("pay_tp") from wrapped JSON on
 * first call, caching each in a boxed field so later calls skip the lookup.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class PaymentOrder extends JsonWrapper {
    private Integer updateOrderStatus;
    private Integer payType;

    public PaymentOrder(JSONObject json) {
        super(json);
    }

    public int getUpdateOrderStatus() {
        if (this.updateOrderStatus == null) {
            this.updateOrderStatus = getInt("upd_order_st");
        }
        return this.updateOrderStatus;
    }

    public int getPayType() {
        if (this.payType == null) {
            this.payType = getInt("pay_tp");
        }
        return this.payType;
    }
}
