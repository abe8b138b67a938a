package com.zenvitor.language.android.chatitem.transfer;

import android.widget.ImageView;

import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.servers.api_financial_account.model.OrderActionRequest;

/**
 * Mutable view over a single TransferPayload; every setter writes straight into it, and the amount
 * stays a string as received.
 */
public class TransferModel {

    private TransferPayload payload = new TransferPayload();

    public void loadAvatar(ImageView imageView) {
        ImageLoaderHelper.displayUrl(getAvatarUrl(), imageView);
    }

    public void setPayType(int payType) {
        this.payload.payType = payType;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.payload.paymentStatus = paymentStatus;
    }

    public void setSenderId(String senderId) {
        this.payload.senderId = senderId;
    }

    public void setAmount(String amount) {
        this.payload.amount = amount;
    }

    public void setCurrency(String currency) {
        this.payload.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.payload.orderId = orderId;
    }

    public void setDetails(String details) {
        this.payload.details = details;
    }

    public void setTransferType(int transferType) {
        this.payload.transferType = transferType;
    }

    /**
     * 1 when the current user sent the transfer, 0 when it was received: the transfer type the
     * red packet screen routes by (0 opens the tab where it can be accepted).
     */
    public void setOwnerFlag(int ownerFlag) {
        this.payload.transferType = ownerFlag;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.payload.senderAvatar = senderAvatar;
    }

    public void setCount(int count) {
        this.payload.count = count;
    }

    /** The payment's heading; it is the text the red packet screens show as its details. */
    public void setPaymentTitle(String paymentTitle) {
        this.payload.details = paymentTitle;
    }

    public void setSubtitle(String subtitle) {
        this.payload.subtitle = subtitle;
    }

    public int getPayType() {
        return payload.payType;
    }

    public int getPaymentStatus() {
        return payload.paymentStatus;
    }

    public String getAmount() {
        return payload.amount;
    }

    public String getCurrency() {
        return payload.currency;
    }

    public String getDetails() {
        return payload.details;
    }

    public void setUserName(String userName) {
        this.payload.userName = userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.payload.avatarUrl = avatarUrl;
    }

    public String getUserName() {
        return payload.userName;
    }

    public String getAvatarUrl() {
        return payload.avatarUrl;
    }

    public int getTransferType() {
        return payload.transferType;
    }

    /**
     * Always builds action 1 from the details and the order id, which is sent as "order_id";
     * no other payload field is sent.
     */
    public OrderActionRequest toRequest() {
        OrderActionRequest result = new OrderActionRequest();
        result.setAction(1);
        result.setActionDetails(this.payload.details);
        result.setOrderId(this.payload.orderId);

        return result;
    }
}
