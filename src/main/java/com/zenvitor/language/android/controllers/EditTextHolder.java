/*
 * Places an inflated EditText into a settings row's value panel and manages editing: an optional
 * length limit, read-only mode, keyboard focus, and submitting on Enter or the Done action. The
 * EditText's view tag holds the last accepted text. setText updates that tag, and on focus loss a
 * present validator either accepts the new text into the tag or restores the tag's text. An
 * optional view can be shown in a frame before the value.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;

public class EditTextHolder extends ItemViewHolder implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private EditText editText;
	private LinearLayout valueLayout;
	private FrameLayout preValueFrame;
	private InputMethodManager inputMethodManager;
	private InputValidator validator;
	private TextSubmitListener submitListener;
	private TextHeaderController valueView;
	
	public TextHeaderController getValueView() {
		if(valueView == null){
			valueView = new TextHeaderController(itemView);
		}
		return valueView;
	}

	public EditTextHolder(View itemRootView, int layoutId) {
		this(itemRootView, layoutId, null);
	}

	/**
	 * A null maxLen adds no length filter; with 20, input beyond 20 characters is not accepted.
	 */
	public EditTextHolder(View itemRootView, int layoutId, Integer maxLen) {
		super(itemRootView);
		initEditText(layoutId, maxLen);
	}

	/**
	 * The tag starts as an empty string, so a failed validation before any setText empties the
	 * field.
	 */
	private void initEditText(int layoutId, Integer maxLen) {
		preValueFrame = (FrameLayout) itemView.findViewById(R.id.pnlPreValue);
		valueLayout = (LinearLayout) itemView.findViewById(R.id.pnlValue);
		inputMethodManager = (InputMethodManager) this.getItemView().getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText = (EditText) LayoutInflater.from(valueLayout.getContext()).inflate(layoutId, null);
		editText.setOnEditorActionListener(this);
		editText.setTag("");
		if(maxLen != null)
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen.intValue())});
		
		editText.setOnFocusChangeListener(this);
		valueLayout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setTypeface(Typeface value){
		getValueView().setTypeface(value);
	}

	public void setSummaryText(String text) {
		getValueView().setText(text);
	}
	
	/**
	 * Storing the text in the tag as well makes it the fallback that a failed validation restores.
	 */
	public void setText(String text) {
		editText.setText(text);
		editText.setTag(text);
	}

	public String getText() {
		return editText.getText().toString();
	}
	
	public void setHint(String text) {
		editText.setHint(text);
	}

	/**
	 * Read-only clears enabled, clickable and focusable together, so the field can be neither
	 * tapped nor focused.
	 */
	public void setReadOnly(boolean value) {
		editText.setEnabled(!value);
		editText.setClickable(!value);
		editText.setFocusable(!value);
	}

	/**
	 * Forces focus and shows the soft keyboard, then puts the cursor after the last character so
	 * typing appends. The length check skips setSelection on an empty field.
	 */
	public void requestInputFocus() {
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		if(editText.getText().length() > 0)
			editText.setSelection(editText.getText().length());
	}

	public void setSubmitListener(TextSubmitListener isubmitListener) {
		submitListener = isubmitListener;
	}

	/**
	 * A key event carrying Enter submits and consumes the event without validating or hiding the
	 * keyboard. Otherwise the Done action, or any action without a key event, first runs the
	 * focus-loss validation, then submits the resulting text, then hides the keyboard. Everything
	 * else returns false, leaving it to default handling.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (submitListener != null)
				submitListener.onSubmit(textView.getText().toString());

			return true;
		} else if (actionId == EditorInfo.IME_ACTION_DONE || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			onFocusChange(textView, false);
			if (submitListener != null) {
				submitListener.onSubmit(textView.getText().toString());
			}
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus loss, keep the new text only if it validates, otherwise restore the last accepted one
		if (!hasFocus && validator != null) {
			// With the tag at "abc", a text that fails validation is replaced by "abc"; a text
			// "xyz" that passes becomes the new tag.
			if (!validator.validate(getText())) {
				setText((String)editText.getTag());
			} else {
				editText.setTag(getText());
			}
		}
	}

	/**
	 * Replaces any previous view; null leaves the frame empty and hidden.
	 */
	public void setPreValueView(View view) {
		preValueFrame.removeAllViews();
		if(view != null) {
			preValueFrame.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			preValueFrame.setVisibility(View.VISIBLE);
		} else {
			preValueFrame.setVisibility(View.GONE);
		}
	}

	public interface InputValidator {
		boolean validate(String value);
	}

	public interface TextSubmitListener {
		void onSubmit(String value);
	}
}
