/*
 * Wraps one inflated row view and forwards click, long-click, visibility, enabled state and
 * background color to it. It keeps its own tag object, separate from the view's tag. A badge text
 * view is inflated from a view stub the first time it is requested.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ItemViewHolder {
	protected View itemView;
	private Object tag;
	private ViewStub viewStub;
	private TextView badgeView;

	public TextView getBadgeView() {
		// The badge is cached because ViewStub.inflate replaces the stub in the hierarchy, so a
		// later lookup of viewStubBadge would find nothing. A layout without the stub yields null
		// on every call.
		if(badgeView == null) {
			View view = itemView.findViewById(R.id.viewStubBadge);
			if(view != null) {
				viewStub = (ViewStub) view;
				badgeView = (TextView) viewStub.inflate();
			}
		}
		return badgeView;
	}

	public ItemViewHolder(View itemView) {
		this.itemView = itemView;
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		itemView.setOnClickListener(clickListener);
	}

	public void setOnLongClickListener(View.OnLongClickListener clickListener) {
		itemView.setOnLongClickListener(clickListener);
	}

	public int getId() {
		return itemView.getId();
	}

	public void hideDivider() {
		View view = itemView.findViewById(R.id.divider);
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setVisible(boolean visible) {
		itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setEnabled(boolean enabled) {
		itemView.setEnabled(enabled);
	}

	public View getItemView() {
		return itemView;
	}

	public void setDividerVisible(boolean isVisible) {
		View divider = getItemView().findViewById(R.id.divider);
		if(divider != null)
			divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setBackgroundColor(int color) {
		// Takes a color resource id, which is resolved to a color value before being applied.
		getItemView().setBackgroundColor(ProgramAccess.getColorById(color));
	}

	public void setBadge(String text, boolean isVisible) {
		TextView badgeView = getBadgeView();
		if(badgeView != null) {
			badgeView.setText(text);
			badgeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
}
