/*
 * Carries a transfer or red packet's fields for Gson, each exposed under a snake_case JSON key.
 * TransferModel writes and reads these public fields directly instead of going through accessors.
 * When a key is absent from the JSON, the int fields keep their default of 0 and the String fields
 * stay null.
 */
package com.zenvitor.language.android.chatitem.transfer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferPayload {
    @Expose
    @SerializedName("transfer_type")
    public int transferType;
    @Expose
    @SerializedName("user_name")
    public String userName;
    @Expose
    @SerializedName("avatar_url")
    public String avatarUrl;
    @Expose
    @SerializedName("order_id")
    public String orderId;
    @Expose
    @SerializedName("details")
    public String details;
    @Expose
    @SerializedName("amount")
    public String amount;
    @Expose
    @SerializedName("currency")
    public String currency;
    @Expose
    @SerializedName("pay_type")
    public int payType;
    @Expose
    @SerializedName("payment_status")
    public int paymentStatus;
    @Expose
    @SerializedName("sender_id")
    public String senderId;
    @Expose
    @SerializedName("sender_avatar")
    public String senderAvatar;
    @Expose
    @SerializedName("count")
    public int count;
    @Expose
    @SerializedName("subtitle")
    public String subtitle;
}
