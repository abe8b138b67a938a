/*
 * Displays one selectable balance row. It extends the balance holder and stores the selection
 * listener as the holder's extra tag. It shows a check mark when the bound item is selected. On a
 * tap it marks its item selected and passes it to the listener. getModel and getTag are overridden
 * to return the bound item and the listener as their own types.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.wallet.home.BalanceItem;
import com.zenvitor.language.android.wallet.home.BalanceViewHolder;
import com.zenvitor.language.android.wallet.home.WalletBalanceHolder;

public class WalletSelectViewHolder extends BalanceViewHolder implements View.OnClickListener, WalletBalanceHolder {

	public interface OnWalletSelectedListener {
		public void onWalletSelected(BalanceItem item);
	}

	private View checkImage;

	public WalletSelectViewHolder(ViewGroup parent, int layout, OnWalletSelectedListener listener) {
		super(parent, layout);
		// The listener goes in through bindExtra and comes back out through super.getTag, so no
		// field of this class holds it.
		this.bindExtra(listener);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		this.checkImage = view.findViewById(R.id.imgCheck);
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		// The whole row takes the click, not only the check mark.
		this.getView().setOnClickListener(this);
	}

	@Override
	public void bindModel(ChatAdapterItem item) {
		super.bindModel(item);
		BalanceItem object = (BalanceItem) item;
		// INVISIBLE, unlike GONE, keeps the check mark's space, so the row's layout does not shift
		// when its selection changes.
		checkImage.setVisibility(object.isSelected() ? View.VISIBLE : View.INVISIBLE);
	}

	public OnWalletSelectedListener getListener() {
		// The cast fails if a tag other than an OnWalletSelectedListener was bound.
		return (OnWalletSelectedListener) super.getTag();
	}

	@Override
	public void onClick(View v) {
		OnWalletSelectedListener listener = getListener();
		if (listener != null) {
			// The flag is set before the callback, so the listener already sees the item as
			// selected. With no listener, a tap changes nothing.
			this.getWallet().setSelected(true);
			listener.onWalletSelected(this.getWallet());
		}
	}

	public BalanceItem getWallet() {
		return (BalanceItem)super.getModel();
	}

	@Override
	public void bindExtra(Object tag) {
		super.bindExtra(tag);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends ChatAdapterItem> T getModel() {
		return (T) getWallet();
	}

	@Override
	public Object getTag() {
		return getListener();
	}
}
