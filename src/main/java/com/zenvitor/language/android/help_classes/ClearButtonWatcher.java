/*
 * Shows a clear button only while its EditText has text, and empties and refocuses the field when
 * the button is clicked.
 */
package com.zenvitor.language.android.help_classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class ClearButtonWatcher implements TextWatcher, View.OnClickListener {

	private View clearButton;
	private EditText input;
	
	public ClearButtonWatcher(EditText input, View clearButton) {
		this.input = input;
		this.clearButton = clearButton;
		bind();
	}
	
	private void bind() {
		this.input.addTextChangedListener(this);
		this.clearButton.setOnClickListener(this);
		// Sets the initial state so text already in the field shows the button.
		updateClearVisibility();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearVisibility();
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no layout space.
	 */
	private void updateClearVisibility(){
		if(this.input.getText().length() > 0) 
			this.clearButton.setVisibility(View.VISIBLE);
		else
			this.clearButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
        if (v.getId() == this.clearButton.getId()) {
            // Clearing fires afterTextChanged, which hides the button.
            this.input.setText("");
            this.input.requestFocus();
		}
	}
	
}
