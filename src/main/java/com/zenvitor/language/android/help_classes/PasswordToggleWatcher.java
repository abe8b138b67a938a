/*
 * Lets an icon switch a text field between hidden and visible password input while keeping the
 * cursor in place, and shows the icon only while the field has focus. The icon image follows the
 * current input type.
 */
package com.zenvitor.language.android.help_classes;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvitor.language.android.R;

public class PasswordToggleWatcher implements View.OnClickListener, View.OnFocusChangeListener {
	private EditText input;
	private ImageView toggleIcon;
	private View.OnFocusChangeListener focusListener;
	
	public PasswordToggleWatcher(EditText input, ImageView toggleIcon){
		this.input = input;
		this.toggleIcon = toggleIcon;
		bind();
	}
	
	private void bind(){
		this.toggleIcon.setOnClickListener(this);
		// Replaces any focus listener already set on the input.
		this.input.setOnFocusChangeListener(this);
		updateIcon();
	}
	
	@Override
	public void onClick(View v) {
        if (v.getId() == this.toggleIcon.getId()) {
	        int inputType = this.input.getInputType();
	        // Selection is saved because changing the input type can move the cursor; it is
	        // restored after the switch.
	        int cursorStart = this.input.getSelectionStart();
	        int cursorEnd = this.input.getSelectionEnd();
	        // Only the exact hidden-password type switches to visible; any other type, including
	        // one with extra flags, switches to hidden.
	        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
	            this.input.setInputType(InputType.TYPE_CLASS_TEXT |
	                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	            this.input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	        } else {
	            this.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	            this.input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	        }
	        updateIcon();
	        this.input.setSelection(cursorStart, cursorEnd);
		}
	}
	
	private void updateIcon(){
		int inputType = this.input.getInputType();
        // Eye means hidden text and the blocked eye visible text, by the same exact comparison as
        // onClick.
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
        	ImageLoaderHelper.setResourceImage(this.toggleIcon, R.drawable.eye);
        else
        	ImageLoaderHelper.setResourceImage(this.toggleIcon, R.drawable.eye_blocked);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(focusListener != null)
			focusListener.onFocusChange(v, hasFocus);
		
		if(hasFocus)
			this.toggleIcon.setVisibility(View.VISIBLE);
		else
			this.toggleIcon.setVisibility(View.GONE);
	}

}
