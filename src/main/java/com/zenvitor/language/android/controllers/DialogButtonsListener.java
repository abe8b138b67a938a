/*
 * Wires the OK, Cancel and Reset views inside a dialog view to one click handler. The handler
 * dispatches by view id to overridable hooks, and each hook is empty by default.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.R;

public abstract class DialogButtonsListener implements android.view.View.OnClickListener {

	/**
	 * A button missing from the layout is skipped, so a layout may hold any subset of the three.
	 */
	public DialogButtonsListener(View v) {
		View btnOk = v.findViewById(R.id.btnOk);
		if (btnOk != null)
			btnOk.setOnClickListener(this);
		View btnCancel = v.findViewById(R.id.btnCancel);
		if (btnCancel != null)
			btnCancel.setOnClickListener(this);
		View btnReset = v.findViewById(R.id.txtReset);
		if (btnReset != null)
			btnReset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				onOk();
				break;
			case R.id.btnCancel:
				onCancel();
				break;
			case R.id.txtReset:
				onReset();
				break;
		}
	}

	public void onReset() {
	}

	public void onOk() {
	}

	public void onCancel() {
	}
}
