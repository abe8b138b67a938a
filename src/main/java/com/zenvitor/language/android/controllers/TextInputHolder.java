/*
 * Builds a settings row around an EditText inflated from a layout the caller chooses and added to
 * the value panel. The field's tag holds the last accepted value. setInputText and a valid focus
 * loss update that tag, and an invalid value at focus loss is replaced by the tag. The editor
 * action handler submits the text on an Enter key event. On Done or a keyless action it also runs
 * the focus-loss validation and hides the keyboard.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class TextInputHolder extends ItemViewHolder implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private EditText inputField;
	private LinearLayout valuePanel;
	private TextViewController summaryWidget;
	private TextHeaderController textWidget;
	private SubmitListener submitListener;
	private InputValidator validator;
	/**
	 * Fetched once in buildView and reused whenever the keyboard is hidden.
	 */
	private InputMethodManager inputMethodManager;
	
	public TextViewController getSummaryWidget() {
		if (summaryWidget == null)
			summaryWidget = new TextViewController(itemView, R.id.viewStubSummary);
		return summaryWidget;
	}

	public TextHeaderController getTextWidget() {
		if (textWidget == null)
			textWidget = new TextHeaderController(itemView);
		return textWidget;
	}
	
	
	public TextInputHolder(View root, int layoutResId) {
		// Passes a null max length, so no length filter is installed.
		this (root, layoutResId, null);
	}

	public TextInputHolder(View root, int layoutResId, Integer maxLength) {
		super(root);
		buildView(layoutResId, maxLength);
	}

	public void setValidator(InputValidator validator) {
		this.validator = validator;
	}

	private void buildView(int layoutResId, Integer maxLength) {
		valuePanel = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		inputMethodManager = (InputMethodManager)getItemView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		LayoutInflater inflate = LayoutInflater.from(valuePanel.getContext());
		inputField = (EditText) inflate.inflate(layoutResId, null);
		inputField.setOnEditorActionListener(this);
		// An empty tag is the first accepted value, so an invalid entry before any setInputText
		// reverts to empty text.
		inputField.setTag("");
		if (maxLength != null) {
			InputFilter[] filters = new InputFilter[1];
		    filters[0] = new InputFilter.LengthFilter(maxLength);
		    inputField.setFilters(filters);			
		}
		inputField.setOnFocusChangeListener(this);
		valuePanel.addView(inputField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTypeface(Typeface typeface) {
		getTextWidget().setTypeface(typeface);
	}

	public void setText(String value) {
		getTextWidget().setText(value);
	}
	
	public void setInputText(String value) {
		inputField.setText(value);
		// Also records the value as accepted, so a later invalid edit falls back to it.
		inputField.setTag(value);
	}
	
	public String getInputText() {
		return inputField.getText().toString();
	}

	public void setHint(String value) {
		inputField.setHint(value);
	}
	
	public void setSummary(String value) {
		getSummaryWidget().setText(value);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// An Enter key event submits and consumes the action right away, with no validation and
		// without hiding the keyboard.
		if (event != null)
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (submitListener != null)
					submitListener.onSubmit(v.getText().toString());
				return true;
			}
		
		// The Done action or an action without a key event validates as a focus loss does, then
		// submits and hides the keyboard.
		if ((actionId == EditorInfo.IME_ACTION_DONE) || event == null ||
				event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// Validates as a focus loss would, so the text submitted below is the reverted one
			// when the entry was invalid. Example: tag "Ann" and input "" rejected by the
			// validator leave the field showing "Ann", and "Ann" is submitted.
			onFocusChange(v, false);
			if (submitListener != null)
				submitListener.onSubmit(v.getText().toString());
			inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);			
			return true;
		}
		return false;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on focus loss with a validator set; a valid value becomes the new fallback
		// stored in the tag.
		if (!hasFocus && validator != null) {
			if (!validator.isValid(getInputText()))
				setInputText((String)inputField.getTag()); 
			else
				inputField.setTag(getInputText());
		}
	}
	
	/**
	 * Receives the field's text when it is submitted through an editor action.
	 */
	public static interface SubmitListener {
		public void onSubmit(String value);
	}
	
	/**
	 * Decides whether a value may replace the last accepted one.
	 */
	public static interface InputValidator {
		public boolean isValid(String value);
	}
}
