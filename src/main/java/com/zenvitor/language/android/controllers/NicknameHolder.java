/*
 * Builds a settings row for a nickname. At construction it inflates an input panel with an edit/ok
 * button and an error line into the row's value panel. One editing flag drives the state: the
 * button flips it, and leaving edit mode passes the current text to the save listener. On focus
 * loss the optional validator checks the text, and an error message switches the row to white text
 * and shows the message; focus gain clears this again. setColumnWeight splits the row width
 * between the header and the value column.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class NicknameHolder extends ItemViewHolder {
	private LinearLayout rootPanel;
	private LinearLayout headerPanel;
	private ImageHeaderController imageWidget;
	private TextHeaderController textWidget;
	private TextViewController summaryWidget;
	private EditText nicknameInput;
	private TextView errorText;
	private TextView editButton;
	private Validator validator;
	private SaveListener saveListener;
	/**
	 * Starts false, and the constructor applies that state, so the field stays disabled until the
	 * button or setEditing turns editing on.
	 */
	private boolean editing;
	
	public ImageHeaderController getImageWidget() {
		if (imageWidget == null)
			imageWidget = new ImageHeaderController(itemView);
		return imageWidget;
	}
	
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
	
	
	public NicknameHolder(View root) {
		// Passes a null max length, so no length filter is installed.
		this (root, null);
	}

	/**
	 * maxLength is the largest number of characters the field accepts, or null for no limit.
	 */
	public NicknameHolder(View root,  Integer maxLength) {
		super(root);
		buildView(maxLength);
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}
	
	public void setSaveListener(SaveListener saveListener) {
		this.saveListener = saveListener;
	}
	
	@Override
	public void setBackgroundColor(int colorResourceId) {
		// Looks up the content panel on every call and does nothing if the layout has none.
		View v = getItemView().findViewById(R.id.pnlContent);
		if (v != null)
			v.setBackgroundColor(ProgramAccess.getColorById(colorResourceId));
	}	
	
	private void buildView(Integer maxLength) {
		LinearLayout pnlValue = (LinearLayout)itemView.findViewById(R.id.pnlValue);

		LayoutInflater inflate = LayoutInflater.from(pnlValue.getContext());
		// Inflated without a parent, so the layout params passed to addView below set its size.
		View valueView = inflate.inflate(R.layout.control_settings_inputnickname, null);
		editButton = (TextView)valueView.findViewById(R.id.btnEdit);
		nicknameInput = (EditText) valueView.findViewById(R.id.editText);
		// Focus gain clears this hint to an empty string, and focus loss does not set it back.
		nicknameInput.setHint("set nickname");
		nicknameInput.setHintTextColor(ProgramAccess.getColorById(R.color.lrp_gray2));
		errorText = (TextView) valueView.findViewById(R.id.txtError);
		rootPanel = (LinearLayout)itemView.findViewById(R.id.pnlValueRoot);
		headerPanel = (LinearLayout)itemView.findViewById(R.id.pnlHeader);
		
		// A tap on the error text or the header label moves focus to the field, which runs the
		// focus-gain branch and hides the error.
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nicknameInput.requestFocus();
			}
		});
		getTextWidget().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nicknameInput.requestFocus();
			}
		});
		
		// With a maxLength of 20, characters past the 20th are dropped; setFilters replaces any
		// filters the inflated layout defined.
		if (maxLength != null) {
			InputFilter[] filters = new InputFilter[1];
		    filters[0] = new InputFilter.LengthFilter(maxLength);
		    nicknameInput.setFilters(filters);			
		}
		
		pnlValue.addView(valueView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		nicknameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gain undoes the error state: the validator is told there is no error, and
				// the field and label go back to their normal colours.
				if (hasFocus) {
					if (validator != null)
						validator.setError(false);
					nicknameInput.setHint("");
					nicknameInput.setTextColor(ProgramAccess.getColorById(R.color.lrp_gray2));
					getTextWidget().setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
					errorText.setVisibility(View.GONE);
				} else {
					if (validator != null) {
						// A null or empty message counts as valid and leaves the look unchanged;
						// any other text is shown under the field, with the row in white.
						String errorMsg = validator.validate(nicknameInput.getText().toString());
						if (!TextUtils.isEmpty(errorMsg)) {
							validator.setError(true);
							nicknameInput.setHintTextColor(ProgramAccess.getColorById(R.color.lrp_white));
							nicknameInput.setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
							getTextWidget().setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
							errorText.setText(errorMsg);
							errorText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped first, so the save check sees the new state; the listener
				// therefore fires only on the tap that leaves edit mode, with the text as typed.
				setEditing(!editing, true);
				if (saveListener != null && !editing)
					saveListener.onSave(nicknameInput.getText().toString());
			}
		});

		// Applies the starting disabled state and the edit label without calling the input method
		// service.
		updateEditState(editing, false);
	}
	
	/** An editable row shows its edit button; a read-only one hides it. */
	public void setEditable(boolean value) { editButton.setVisibility(value ? View.VISIBLE : View.GONE); }

	public void setEditing(boolean editing, boolean openKeyboard) {
		// Returns early when nothing changes, so repeated calls do not move focus or reopen the
		// keyboard.
		if (this.editing == editing)
			return;
		this.editing = editing;
		updateEditState(editing, openKeyboard);
	}

	private void updateEditState(boolean editing, boolean openKeyboard) {
		nicknameInput.setEnabled(editing);
		// The button reads ok while editing and edit otherwise, naming what the next tap will do.
		editButton.setText(ProgramAccess.getStringById(editing ? R.string.ok : R.string.edit));
		if (openKeyboard) {
			InputMethodManager inputMethodManager = (InputMethodManager) ProgramAccess.getProgramController().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (editing) {
				// Focus and the cursor are placed before the keyboard is requested; for a
				// 6-character nickname the cursor is set at 6, the end of the text.
				nicknameInput.requestFocus();
				nicknameInput.setSelection(nicknameInput.getText().toString().length());
				inputMethodManager.showSoftInput(nicknameInput, InputMethodManager.SHOW_IMPLICIT);
			} else {
				inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}
	}
	
	public void setImage(Bitmap image) {
		getImageWidget().setImage(image);
	}

	public void setLabel(String text) {
		getTextWidget().setText(text);
	}

	public void setNicknameText(String text) {
		nicknameInput.setText(text);
	}
	
	public void setSummary(String text) {
		getSummaryWidget().setText(text);
	}
	
	public void setColumnWeight(float weightHeader) {
		// Only values above 1 are rejected. Example: 0.3 gives the header a weight of 0.3 and the
		// value column 0.7, and each keeps the gravity and margins of its previous layout params.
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
	 * validate returns an error message for a nickname, or null or empty when it is acceptable;
	 * setError is told whether the row is showing an error.
	 */
	public interface Validator {
		public String validate(String nickname);
		public void setError(boolean value);
	}
	
	/**
	 * Receives the field's text when the user leaves edit mode with the button.
	 */
	public interface SaveListener {
		void onSave(String text);
	}
}
