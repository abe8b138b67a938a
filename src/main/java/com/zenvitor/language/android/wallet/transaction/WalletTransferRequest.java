/*
 * Wraps a JSON object as a transfer request, with each setter writing one key through JsonWrapper
 * and each getter reading it back. The public no-argument constructor starts an empty request for
 * building, and the package-private one wraps received JSON. A second set of setters lets the
 * transfer form fill the same keys under its own names.
 */
package com.zenvitor.language.android.wallet.transaction;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class WalletTransferRequest extends JsonWrapper {
    public WalletTransferRequest() {}

    WalletTransferRequest(JSONObject o) {
        super(o);
    }

    public void setWalletImage(String avatar) {this.putObject("wallet_image", avatar);}
    public void setWalletName(String name) {this.putObject("wallet_name", name);}
    public void setDelivery(int delivery) {this.putInt("delivery", delivery);}
    public void setUserName(String userName) {this.putObject("user_name", userName);}
    public void setPrice(String price) {this.putObject("price", price);}
    public void setCurrencyCode(String currencyCode) {this.putObject("currency_code", currencyCode);}
    public void setFee(String fee) {this.putObject("fee", fee);}
    public void setDecimalPlaces(int decimalPlaces) {this.putInt("decimal_places", decimalPlaces);}
    public void setPaymentType(int paymentType) {this.putInt("payment_type", paymentType);}

    public String getWalletImage() {return this.getString("wallet_image");}
    public String getWalletName() {return this.getString("wallet_name");}
    public int getDelivery() {return this.getInt("delivery");}
    public String getUserName() {return this.getString("user_name");}
    public String getPrice() {return this.getString("price");}
    public String getFee() {return this.getString("fee");}
    public String getCurrencyCode() {return this.getString("currency_code");}
    public int getPaymentType() {return this.getInt("payment_type");}
    /**
     * Only decimal_places has a fallback, -1 when the key is absent; the other int getters use
     * plain getInt.
     */
    public int getDecimalPlaces() {return this.getIntOr("decimal_places", -1);}


    public void setUserId(String userId) {this.putObject("user_id", userId);}
    public String getUserId() {return this.getString("user_id");}

    public void setAmount(String amount) {this.putObject("amount", amount);}
    public void setMessageText(String messageText) {this.putObject("message_text", messageText);}
    public void setLimit(String limit) {this.putObject("limit", limit);}

    public String getAmount() {return this.getString("amount");}
    public String getLimit() {return this.getString("limit");}
    public String getMessageText() {return this.getString("message_text");}

    // The names the transfer form uses when it fills the request.
    public void setRecipientId(String recipientId) {setUserId(recipientId);}
    /**
     * These aliases write the recipient name to user_name, the nickname to wallet_name, the
     * message to message_text and the transfer type to payment_type.
     */
    public void setRecipientName(String recipientName) {setUserName(recipientName);}
    public void setRecipientNickname(String nickname) {setWalletName(nickname);}
    public void setMessage(String message) {setMessageText(message);}
    public void setTransferType(int transferType) {setPaymentType(transferType);}
    /**
     * setAmountText writes the price key, which getPrice reads back; the amount key is set only by
     * setAmount.
     */
    public void setAmountText(String amountText) {setPrice(amountText);}
    public void setWalletCode(String walletCode) {this.putObject("wallet_code", walletCode);}
    public void setSenderKey(String senderKey) {this.putObject("sender_key", senderKey);}
    /**
     * currency is a separate key from currency_code, and setting one leaves the other unchanged.
     */
    public void setCurrency(String currency) {this.putObject("currency", currency);}

    public String getWalletCode() {return this.getString("wallet_code");}
    public String getSenderKey() {return this.getString("sender_key");}
    public String getCurrency() {return this.getString("currency");}
}
