/*
 * Shows a fixed placeholder layout for moment types that have no dedicated holder, ignoring the
 * bound item.
 */
package com.zenvitor.language.android.controllers.moments;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.moments.items.MomentView;

public class MomentUnsupportedHolder extends MomentViewHolder implements MomentView {

	public MomentUnsupportedHolder(ViewGroup parent) {
        super(parent, R.layout.layout_moment_unsupported);
	}

	@Override
	protected void bindItem(Marker item) {
	}
}
