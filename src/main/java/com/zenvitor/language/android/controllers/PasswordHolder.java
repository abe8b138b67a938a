/*
 * Builds a settings row for password entry by inflating an input panel into the row's value panel.
 * The panel holds a show/hide eye button, a clear button and an error line. The clear button shows
 * only while the field has focus and holds text, which a text watcher and the focus listener keep
 * in step. The eye button shows only while the field has focus. On focus loss the optional
 * validator checks the text, and an error message switches the row to white error styling, which
 * focus gain undoes. onClick serves both buttons, and setColumnWeight splits the width between the
 * header and value columns.
 */
package com.zenvitor.language.android.controllers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class PasswordHolder extends ItemViewHolder implements View.OnClickListener {
	private LinearLayout rootPanel;
	private LinearLayout headerPanel;
	private TextHeaderController textWidget;
	private EditText passwordInput;
	private TextView errorText;
	private ImageView eyeButton;
	private View cancelButton;
	
	/**
	 * Validates the password and receives error-state updates; while it is null, focus loss runs
	 * no validation.
	 */
	private PasswordValidator listener;
	
	public TextHeaderController getTextWidget() {
		if (textWidget == null)
			textWidget = new TextHeaderController(itemView);
		return textWidget;
	}

	
	public PasswordHolder(View root) {
		// Passes a null max length, so no length filter is installed.
		this (root, null);
	}

	/**
	 * maxLength caps the number of characters the field accepts; null leaves it unlimited.
	 */
	public PasswordHolder(View root,  Integer maxLength) {
		super(root);
		buildView(maxLength);
	}

	private void buildView(Integer maxLength) {
		LinearLayout pnlValue = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		
		LayoutInflater inflate = LayoutInflater.from(pnlValue.getContext());
		View valueView = inflate.inflate(R.layout.control_settings_inputpassword, null);
		cancelButton = valueView.findViewById(R.id.imgCancel);
		eyeButton = (ImageView)valueView.findViewById(R.id.btnEye);
		passwordInput = (EditText) valueView.findViewById(R.id.editText);
		errorText = (TextView) valueView.findViewById(R.id.txtError);
		
		// A tap on the error text or the header label focuses the field, which runs the focus-gain
		// branch and hides the error.
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passwordInput.requestFocus();
			}
		});
		
		getTextWidget().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passwordInput.requestFocus();
			}
		});
		
		rootPanel = (LinearLayout)itemView.findViewById(R.id.pnlValueRoot);
		headerPanel = (LinearLayout)itemView.findViewById(R.id.pnlHeader);
		
		// With a maxLength of 16, characters past the 16th are dropped; this replaces any filters
		// from the inflated layout.
		if (maxLength != null) {
			InputFilter[] filters = new InputFilter[1];
		    filters[0] = new InputFilter.LengthFilter(maxLength);
		    passwordInput.setFilters(filters);			
		}
		
		pnlValue.addView(valueView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		eyeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Only onTextChanged acts. It keeps the clear button in step with every change, including
		// setText calls made by code.
		passwordInput.addTextChangedListener(new TextWatcher(){
	        @Override
	        public void afterTextChanged(Editable s) {}

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            updateCancelVisibility();
	        }
	   });
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gain shows the eye button, clears the error state and restores normal
				// colours, then shows the clear button again if the field already holds text.
				if (hasFocus) {
					eyeButton.setVisibility(View.VISIBLE);
					if (listener != null)
						listener.setError(false);
					passwordInput.setHintTextColor(ProgramAccess.getColorById(R.color.lrp_gray2));
					passwordInput.setTextColor(ProgramAccess.getColorById(R.color.lrp_gray2));
					getTextWidget().setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
					updateCancelVisibility();
					errorText.setVisibility(View.GONE);
				} else {
					// Focus loss hides both buttons whatever the content, so they only appear on a
					// focused field.
					cancelButton.setVisibility(View.GONE);
					eyeButton.setVisibility(View.GONE);
					String error  = null;
					if (listener != null)
						error = listener.validate(passwordInput.getText().toString());
						if (!TextUtils.isEmpty(error)) {
							listener.setError(true);
							passwordInput.setHintTextColor(ProgramAccess.getColorById(R.color.lrp_white));
							passwordInput.setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
							getTextWidget().setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
							errorText.setText(error);
							errorText.setVisibility(View.VISIBLE);
						}
				}
			}
		});

		// Sets the clear button's starting visibility from whatever text the field holds after
		// inflation.
		updateCancelVisibility();
	}

	public void setListener(PasswordValidator validator) {
		this.listener = validator;
	}
	
	public void setText(String text) {
		getTextWidget().setText(text);
	}

	/**
	 * Returns the raw text as typed, with no trimming.
	 */
	public String getPassword() {
		return passwordInput.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == eyeButton.getId()) {
			// Selection bounds are read before the input type changes and are put back afterwards,
			// so the cursor and selection stay where they were.
			int inputType = passwordInput.getInputType();
			int selectionStart = passwordInput.getSelectionStart();
			int selectionEnd = passwordInput.getSelectionEnd();
			// Only the exact value class-text plus password counts as masked; any other input
			// type, including one with extra flags, is set to the masked type on the tap and shows
			// the open-eye icon.
			if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) { 
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
				ImageLoaderHelper.setResourceImage(eyeButton, R.drawable.eye_blocked); 
	        } 
	        else { 
	        	passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        	ImageLoaderHelper.setResourceImage(eyeButton, R.drawable.eye); 
	        } 
			passwordInput.setSelection(selectionStart, selectionEnd);
		} else if(v.getId() == cancelButton.getId()) {
			// Clearing the text also fires the text watcher, which hides the button through
			// updateCancelVisibility; the explicit hide gives the same result.
			passwordInput.setText("");
			cancelButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Visible for one or more characters, hidden when the field is empty.
	 */
	private void updateCancelVisibility() {
		if (passwordInput.getText().length() > 0)
			cancelButton.setVisibility(View.VISIBLE);
		 else
			cancelButton.setVisibility(View.GONE);
	}

	@Override
	public void setBackgroundColor(int colorResourceId) {
		// Looks up the content panel on every call and does nothing if the layout has none.
		View v = getItemView().findViewById(R.id.pnlContent);
		if (v != null)
			v.setBackgroundColor(ProgramAccess.getColorById(colorResourceId));
	}


	public void setColumnWeight(float weightHeader) {
		// Only values above 1 are rejected. Example: 0.25 gives the header a weight of 0.25 and
		// the value column 0.75, each keeping its earlier gravity and margins.
		if (weightHeader > 1) 
			throw new IllegalArgumentException ("Min value = 0 Max value = 1");
		
		LinearLayout.LayoutParams lpHeaderOrig = (LinearLayout.LayoutParams)  headerPanel.getLayoutParams();
		LinearLayout.LayoutParams lpRootOrig = (LinearLayout.LayoutParams)  rootPanel.getLayoutParams();
		
		LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, weightHeader);
		lpHeader.gravity = lpHeaderOrig.gravity;
		lpHeader.setMargins(lpHeaderOrig.leftMargin, lpHeaderOrig.topMargin, lpHeaderOrig.rightMargin, lpHeaderOrig.bottomMargin);
		
		headerPanel.setLayoutParams(lpHeader);
		
		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1 - weightHeader);
		lpContent.gravity = lpRootOrig.gravity;
		lpContent.setMargins(lpRootOrig.leftMargin, lpRootOrig.topMargin, lpRootOrig.rightMargin, lpRootOrig.bottomMargin);
		
		rootPanel.setLayoutParams(lpContent);
	}

	/**
	 * validate returns an error message, or null or empty when the password is acceptable;
	 * setError reports whether the row is showing an error.
	 */
	public interface PasswordValidator {
		public String validate(String text);
		public void setError(boolean value);
	}
}
