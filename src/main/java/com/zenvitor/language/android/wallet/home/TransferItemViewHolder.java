/*
 * Shows a TransferItem row and passes taps on it to a TransferItemListener. bindModel fills in the
 * currency, amount and label, and it registers this holder as the item's callback. When the item
 * reports a change, refreshView updates the amount colour, member name and avatar, but only if the
 * changed item is still the one bound here. getListener reads the listener back from the base
 * class tag.
 */
package com.zenvitor.language.android.wallet.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class TransferItemViewHolder extends BaseItemViewHolder<WalletItem> implements View.OnClickListener, WalletCallback<WalletItem>, WalletItemHolder {

    private TextView currencyCodeView;
    private TextView amountView;
    private ImageView avatarView;
    private TextView memberNameView;
    private TextView descriptionView;

    @Override
    public void onChanged(WalletItem model) {
        refreshView(model);
    }

    @Override
    public Object getTag() {
        // Returns the listener; getListener reads super.getTag directly, so the two methods do not
        // call each other.
        return getListener();
    }

    TransferItemViewHolder(ViewGroup parent, int resIdLayout, TransferItemListener listener) {
        super(parent, resIdLayout);
        bindExtra(listener);
    }

    @Override
    protected void initViews(View root) {
        avatarView = (ImageView) root.findViewById(R.id.imgAvatar);
        currencyCodeView = (TextView) root.findViewById(R.id.txtCurrencyCode);
        amountView = (TextView) root.findViewById(R.id.txtAmount);
        amountView.setSelected(true);
        memberNameView = (TextView) root.findViewById(R.id.txtMemberName);
        descriptionView = (TextView) root.findViewById(R.id.txtDescription);
    }

    @Override
    protected void bindViews(View view) {
        avatarView.setOnClickListener(this);
        getView().setOnClickListener(this);
    }

    @Override
    public void bindModel(WalletItem model) {
        super.bindModel(model);
        TransferItem item = (TransferItem) model;
        // setListener may call onChanged straight away when a profile value is already held, which
        // runs refreshView during the bind.
        item.setListener(this);
        currencyCodeView.setText(item.getCurrencyCode());
        amountView.setText(item.getAmount());
        descriptionView.setText(item.getDisplayTitle());
    }

    public void refreshView(WalletItem model) {
        TransferItem current = (TransferItem) getModel();
        // TransferItem keeps Object identity for equals, so a callback from an item bound earlier
        // to this recycled holder is ignored.
        if (model.equals(current)) {
            // A negative amount uses the mine_shaft colour; zero and positive amounts use the
            // green colour.
            amountView.setTextColor(current.isNegative() ? ProgramAccess.getColorById(R.color.mine_shaft) : ProgramAccess.getColorById(R.color.lrp_green4));
            memberNameView.setText(current.getAvatarName());
            current.loadAvatar(avatarView);
        }
    }

    public TransferItemListener getListener() {
        return (TransferItemListener) super.getTag();
    }

    @Override
    public void onClick(View view) {
        TransferItemListener listener = getListener();
        // Taps are ignored when no listener was attached.
        if (listener == null)
            return;
        TransferItem model = (TransferItem) getModel();
        // An avatar tap passes the avatar URL to the listener, and a tap on the row passes the
        // whole item.
        if (view.getId() == avatarView.getId()) {
            listener.onAvatarClicked(model.getAvatarUrl());
        } else if (view.getId() == getView().getId()) {
            listener.onTransferClicked(model);
        }
    }

    public interface TransferItemListener {
        void onTransferClicked(TransferItem item);
        void onAvatarClicked(String avatarUrl);
    }
}
