/*
 * Presents one AccountInfo as a ChatAdapterItem for the wallet lists. BalanceGroups adds display
 * values to it: the icon URL goes into name, the catalog text into nickname and the precision into
 * position. The selected flag is toggled by WalletListAdapter.markSelected. Most getters read
 * straight through to the AccountInfo, several of them under two names. Equality compares only the
 * currency code, so two accounts in the same currency are equal.
 */
package com.zenvitor.language.android.wallet.home;

import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.servers.api_financial_account.model.AccountInfo;

public class BalanceItem implements ChatAdapterItem {
    private final ProfileSession session;
    private AccountInfo accountInfo;
    private String name;
    private String nickname;
    private int position;
    private boolean selected;

    BalanceItem(ProfileSession session, AccountInfo accountInfo) {
        this.session = session;
        this.accountInfo = accountInfo;
    }

    @Override
    public long getStableId() {
        // The account id is hashed through StringUtils.hashString; getId returns the same number.
        return StringUtils.hashString(this.accountInfo.getAccId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        // Falls back to the account's title when BalanceGroups found no catalog text for the
        // currency.
        return this.nickname == null ? this.accountInfo.getTitle() : this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAmount() {
        return accountInfo.getAmount();
    }

    public String getCurrency() {
        return accountInfo.getCurrency();
    }

    public boolean isSelected() {
        return selected;
    }

    public void loadIcon(ImageView imageView) {
        // The name field holds the icon URL that BalanceGroups built, and it is passed to the
        // loader as is.
        ImageLoaderHelper.displayWithPlaceholder(getName(), imageView);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public double getValue() {
        // Parses the USDT conversion rate text on every call; non-numeric text throws
        // NumberFormatException. BalanceGroups uses this value when it sorts by value.
        return Double.valueOf(this.accountInfo.getConvRateUsdt());
    }

    public String getFee() {
        return this.accountInfo.getFee();
    }

    public String getLimitTransfer() {
        return accountInfo.getLimitTransfer();
    }

    public String getLimitRedpacket() {
        return accountInfo.getLimitRedpacket();
    }

    public int getDeliveryTime() {
        return this.accountInfo.getDeliveryTime();
    }

    public int getDecimalPlaces() {
        return this.accountInfo.getDecimalPlaces();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false for null and for any other type; otherwise only the two currency strings
        // decide equality.
        if (!(obj instanceof BalanceItem))
            return false;
        return ((BalanceItem) obj).getCurrency().equals(getCurrency());
    }

    @Override
    public int getSortOrder() {
        // Sort order 2 marks balance rows. WalletListAdapter.markSelected and the adapters'
        // slide-in animation test for this value.
        return 2;
    }

    public long getId() {
        return getStableId();
    }

    /**
     * The balance of the account, as text.
     */
    public String getBalance() {
        return getAmount();
    }

    public String getCurrencyCode() {
        return getCurrency();
    }

    public String getNicknameText() {
        return getNickname();
    }

    /**
     * The precision of the currency, set by BalanceGroups.
     */
    public int getDecimals() {
        // Stays 0 when no CountryTranslation was found for the currency.
        return position;
    }

    public String getTransferLimit() {
        return getLimitTransfer();
    }

    public String getRedPacketLimit() {
        return getLimitRedpacket();
    }

    /**
     * The transfer limit of the account; the red packet form checks its own limit itself.
     */
    public String getLimit() {
        return getLimitTransfer();
    }

    /**
     * The account a transfer is drawn from. A red packet is drawn from the same account.
     */
    public String getWalletCode() {
        return accountInfo.getAccId();
    }

    public String getRedPacketWalletCode() {
        return accountInfo.getAccId();
    }

    /**
     * The sender's key: the id of the sending account.
     */
    public String getSenderKey() {
        return accountInfo.getAccId();
    }
}
