/*
 * A read-only view of a wallet transfer parsed from JSON into a WalletTransferRequest. Every
 * getter delegates to that request, and several getters are aliases of the same field for
 * different callers. loadImage, also reached through bindWalletIcon, shows the wallet image or a
 * placeholder.
 */
package com.zenvitor.language.android.wallet.transaction;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

import org.json.JSONObject;

public class WalletTransaction {
    private WalletTransferRequest request;

    public WalletTransaction(@NonNull JSONObject json) {
        // The JSON goes to the request's package-private constructor, which only classes in this
        // package can call.
        request = new WalletTransferRequest(json);
    }

    public void loadImage(@NonNull ImageView ivImage) {
        String imageUrl = request.getWalletImage();
        // A null or empty image address shows the placeholder drawable instead of loading
        // anything.
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoaderHelper.displayUrl(imageUrl, ivImage);
        else
            ivImage.setImageResource(R.drawable.ic_wallet_placeholder);
    }

    public String getWalletName() {return request.getWalletName();}
    public int getDelivery() {return request.getDelivery();}
    public String getUserName() {return request.getUserName();}
    public String getPrice() {return request.getPrice();}
    public String getFee() {return request.getFee();}

    public int getPaymentType() {return request.getPaymentType();}
    /**
     * Returns -1 when the JSON has no decimal_places, because the request reads it with getIntOr
     * and that default.
     */
    public int getDecimalPlaces() {return request.getDecimalPlaces();}
    public String getCurrencyCode() {return request.getCurrencyCode();}

    public String getUserId() {return request.getUserId();}
    public String getAmount() {return request.getAmount();}
    public String getLimit() {return request.getLimit();}
    public String getMessageText() {return request.getMessageText();}

    // The names the confirm screen reads the transfer by.
    public String getRecipientId() {return request.getUserId();}
    /**
     * getRecipient, like getDescription below, returns user_name.
     */
    public String getRecipient() {return request.getUserName();}
    /**
     * The recipient's name, shown in the confirm question.
     */
    public String getDescription() {return request.getUserName();}
    /**
     * The message the sender wrote; it goes out as the payment details.
     */
    public String getDetails() {return request.getMessageText();}
    public String getCurrency() {return request.getCurrency();}
    /**
     * getTransactionType and getType both return payment_type, the same value as getPaymentType.
     */
    public int getTransactionType() {return request.getPaymentType();}
    public int getType() {return request.getPaymentType();}
    /**
     * The part of the amount the recipient gets (e.g. "0.95"), sent as the balance's fee.
     */
    public String getRate() {return request.getFee();}
    public int getDecimals() {return request.getDecimalPlaces();}
    /**
     * Same value as getDelivery.
     */
    public int getDeliverySeconds() {return request.getDelivery();}
    public void bindWalletIcon(@NonNull ImageView ivImage) {loadImage(ivImage);}
}
