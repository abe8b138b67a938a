/*
 * Binds a ListItemBuilder's label into a text row and reports taps on the row to an optional
 * TextClickListener. The layout id is kept so newInstance can build a new row with the same layout
 * and listener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ListItemBuilder;

public class TextItem extends BaseItemView<ListItemBuilder> implements View.OnClickListener {

	public interface TextClickListener {
		void onTextClick(ListItemBuilder item);
	}

	private TextView text;
	private TextClickListener listener;

	private int layoutId;

	public TextItem(Context context, int layoutId) {
		super(context, layoutId);
		this.layoutId = layoutId;
	}
	
	/**
	 * Only stores the listener. The row view is made clickable in onViewCreated either way, and
	 * with a null listener taps are ignored.
	 */
	public TextItem setListener(TextClickListener listener) {
		this.listener = listener;
		return this;
	}


	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		text = (TextView)getView().findViewById(R.id.txt);
		getView().setOnClickListener(this);
	}

	@Override
	protected void onBindItem(ListItemBuilder item) {
		super.onBindItem(item);
		text.setText(item.getLabel());
	}

	/**
	 * Copies the layout and the listener, not the bound item.
	 */
	@Override
	public ItemView newInstance() {
		TextItem item = new TextItem(context, layoutId);
		item.setListener(listener);
		return item;
	}


	@Override
	public void onClick(View v) {
		// Only taps on the row view itself are forwarded, together with the item currently bound.
		if (v.getId() == getView().getId()) {
			if(listener != null)
				listener.onTextClick(getItem());
		}
	}
}
