/*
 * Fills a wallet balance row from a BalanceItem: icon, currency code, nickname and raw amount
 * text. The views are found once in initViews and reused on every bindModel. bindViews is empty,
 * so the row has no click handling here.
 */
package com.zenvitor.language.android.wallet.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;

public class BalanceViewHolder extends BaseItemViewHolder<ChatAdapterItem> implements WalletBalanceHolder {

    private ImageView currencyImageView;
    private TextView currencyCodeView;
    private TextView currencyNameView;
    private TextView amountView;

    public BalanceViewHolder(ViewGroup parent, int resIdLayout) {
        super(parent, resIdLayout);
    }

    @Override
    protected void initViews(View root) {
        currencyImageView = (ImageView) root.findViewById(R.id.imgCurrency);
        currencyCodeView = (TextView) root.findViewById(R.id.txtCurrencyCode);
        currencyNameView = (TextView) root.findViewById(R.id.txtCurrencyName);
        amountView = (TextView) root.findViewById(R.id.txtAmount);
        // A TextView must be selected for a marquee ellipsize set in the layout to scroll.
        amountView.setSelected(true);
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    public void bindModel(ChatAdapterItem model) {
        super.bindModel(model);
        // Every model bound here must be a BalanceItem; any other ChatAdapterItem throws
        // ClassCastException.
        BalanceItem item = (BalanceItem) model;
        item.loadIcon(currencyImageView);
        currencyCodeView.setText(item.getCurrency());
        currencyNameView.setText(item.getNickname());
        // Shows the account's amount text unchanged; the item's decimal places are not applied.
        amountView.setText(item.getAmount());
    }
}
