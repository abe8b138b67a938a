package com.zenvitor.language.android.wallet.transaction;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

import org.json.JSONObject;

/**
 * Read-only view of a wallet transaction. Every field goes through WalletTransferRequest, so the
 * JSON key names live there.
 */
public class WalletTransaction {
    private WalletTransferRequest request;

    public WalletTransaction(@NonNull JSONObject json) {
        request = new WalletTransferRequest(json);
    }

    /**
     * When the URL is null or empty, the placeholder is set explicitly. A reused ImageView then
     * never keeps an earlier transaction's image.
     */
    public void loadImage(@NonNull ImageView ivImage) {
        String imageUrl = request.getWalletImage();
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
     * Returns -1 when the server sent no decimal places.
     */
    public int getDecimalPlaces() {return request.getDecimalPlaces();}
    public String getCurrencyCode() {return request.getCurrencyCode();}

    public String getUserId() {return request.getUserId();}
    public String getAmount() {return request.getAmount();}
    public String getLimit() {return request.getLimit();}
    public String getMessageText() {return request.getMessageText();}

}
