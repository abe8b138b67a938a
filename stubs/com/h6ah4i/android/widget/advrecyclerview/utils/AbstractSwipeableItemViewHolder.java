// Stand-in for com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder of the
// advrecyclerview library: a RecyclerView view holder (the swipe state is left out).
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractSwipeableItemViewHolder extends RecyclerView.ViewHolder {
	public AbstractSwipeableItemViewHolder(View itemView) {
		super(itemView);
	}
}
