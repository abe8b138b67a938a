/*
 * Wraps a payment's JSON through JsonWrapper, reads each field on first request and caches it in a
 * boxed or string field. A second set of getter names returns the same values.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class Payment extends JsonWrapper {
    private String id;
    /**
     * Boxed so that null marks a field not read yet; once read, even 0 is kept.
     */
    private Integer status;
    private String uid;
    private String receiverUid;
    private Integer payType;
    private String payAmount;
    private String payCurrency;
    private String payDetails;

    public Payment(JSONObject json) {
        super(json);
    }

    public String getId() {
        if (this.id == null)
            this.id = getString("id");
        return this.id;
    }

    public int getStatus() {
        if (this.status == null)
            this.status = getInt("status");
        return this.status;
    }

    public String getUid() {
        if (this.uid == null)
            this.uid = getString("uid");
        return this.uid;
    }

    public String getReceiverUid() {
        if (this.receiverUid == null)
            this.receiverUid = getString("receiver_uid");
        return this.receiverUid;
    }

    public int getPayType() {
        if (this.payType == null) {
            // Reads "pay_tp", the same key PaymentOrder reads for its pay type.
            this.payType = getInt("pay_tp");
        }
        return this.payType;
    }

    public String getPayAmount() {
        if (this.payAmount == null)
            this.payAmount = getString("pay_amount");
        return this.payAmount;
    }

    public String getPayDetails() {
        if (this.payDetails == null)
            this.payDetails = getString("pay_details");
        return this.payDetails;
    }

    public String getPayCurrency() {
        if (this.payCurrency == null)
            this.payCurrency = getString("pay_currency");
        return this.payCurrency;
    }

    // The names the wallet cell uses for the order keys above.

    public String getTransferId() {
        // Each alias calls its counterpart getter, so both names share one cached value.
        return getId();
    }

    public String getAmount() {
        return getPayAmount();
    }

    public int getStateCode() {
        return getStatus();
    }

    public String getHeading() {
        return getPayDetails();
    }

    /** The order's description ("pay_desc"). */
    public String getSubheading() {
        // Unlike the getters above, this one is not cached; it reads "pay_desc" from the JSON on
        // every call.
        return getString("pay_desc");
    }

    /** The status the wallet cell shows (0 reserved, 1 accepted, 2 error, 4 canceled, 6 sent ...). */
    public int getQuantity() {
        // Same cached value as getStatus and getStateCode.
        return getStatus();
    }

    /** The text under the transfer: its currency ("pay_currency"). */
    public String getPicture() {
        return getPayCurrency();
    }
}
