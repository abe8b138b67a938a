/*
 * Non-expandable header row for a categorized list. The layout is inflated lazily on the first
 * getView call, and the root is tagged with this controller so a list can get it back from a view.
 * bind then writes the node's text into the title. Expansion and recycling do nothing here.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.phrase.SystemNode;

import java.util.List;

public class CategoryHeaderView extends CategoryViewBase {
	private SystemNode item;
	private Context context;
	private View rootView;
	private ImageView expandIcon;
	private TextView titleText;
	private int position;

	public CategoryHeaderView(Context ctx, HudRootView hudRoot) {
		super(hudRoot);
		context = ctx;
	}

	@Override
	public View getView() {
		// bind uses titleText, which initViews assigns here, so getView must run before the first
		// bind or bind throws a NullPointerException.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_categoryheader, null);
			rootView.setTag(this);
			initViews();
		}
		return rootView;
	}

	private void initViews() {
		expandIcon = (ImageView) rootView.findViewById(R.id.imgExpandCollapse);
		expandIcon.setImageDrawable(null);
		titleText = (TextView) rootView.findViewById(R.id.txtName);
	}

	@Override
	public void bind(BookItem item, int position) {
		this.item = (SystemNode) item;
		titleText.setText(this.item.getText());
		this.position = position;
	}

	@Override
	public void setExpanded(boolean isExpanded, List<ContentFlag> highlight) {

	}

	@Override
	public void onRecycle() {

	}

	@Override
	public boolean isExpandable() {
		return false;
	}
}
