/*
 * List row that shows a StyledText in a custom text view. Emphasized items get a height that wraps
 * their content, and all others get the fixed list_profile height. The item's font, gravity and
 * text are copied on each bind. newInstance makes a fresh row with the same context.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.ViewGroup;

import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.language.android.R;

public class InfoListItem extends BaseItemView<StyledText> {
	private ControlTextView infoText;

	public InfoListItem(Context context) {
		super(context, R.layout.layout_li_info);
	}

	@Override
	protected void onViewCreated() {
		infoText = (ControlTextView) getView().findViewById(R.id.txtInfo);
	}

	@Override
	protected void onBindItem(StyledText item) {
		// The existing layout params object is changed in place rather than replaced.
		ViewGroup.LayoutParams lp = infoText.getLayoutParams();
		if (item.isEmphasized())
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		else
			lp.height = context.getResources().getDimensionPixelSize(R.dimen.list_profile);
		infoText.setFont(item.getFont());
		infoText.setGravity(item.getGravity());
		infoText.setText(item.getText());
	}

	@Override
	public ItemView newInstance() {
		return new InfoListItem(context);
	}
}
