/*
 * Binds a password field and two buttons: btnSelect passes the field's text to the listener, and
 * btnAddCancel calls onCancel. The listener is fixed at construction, and while it is null every
 * tap is ignored.
 */
package com.zenvitor.language.android.ui.view.password;

import android.view.View;
import android.widget.EditText;

import com.zenvitor.language.android.R;

public class PasswordSelector implements View.OnClickListener {

	private PasswordSelectedListener listener;
	private EditText passwordField;
	
	public PasswordSelector(View view, PasswordSelectedListener listener) {
		this.listener = listener;
		passwordField = (EditText)view.findViewById(R.id.editPassword);
		view.findViewById(R.id.btnSelect).setOnClickListener(this);
		view.findViewById(R.id.btnAddCancel).setOnClickListener(this);
	}
	
	
	private PasswordSelectedListener getListener() {
		return listener;
	}
	
	@Override
	public void onClick(View v) {
		PasswordSelectedListener callback = getListener();
		if (callback == null)
			return;
		
		switch (v.getId()) {
			case R.id.btnSelect:
				// The text is read when the button is tapped and passed as it is, even when empty.
				callback.onPasswordSelected(passwordField.getText().toString());
				break;
			case R.id.btnAddCancel:
				callback.onCancel();
				break;
		}
	}
	
	public static interface PasswordSelectedListener {
		public void onPasswordSelected(String pass);
		public void onCancel();
	}
}
