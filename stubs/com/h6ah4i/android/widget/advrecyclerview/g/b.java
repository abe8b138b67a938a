// Stand-in for the base item view holder of the obfuscated advrecyclerview library
// (com.h6ah4i.android.widget.advrecyclerview.g): a RecyclerView view holder.
package com.h6ah4i.android.widget.advrecyclerview.g;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class b extends RecyclerView.ViewHolder {
	public b(View itemView) {
		super(itemView);
	}
}
