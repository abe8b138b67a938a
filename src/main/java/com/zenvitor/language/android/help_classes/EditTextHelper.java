/*
 * Static helpers that cap an EditText's length with an error message and keep a TextView showing
 * the current length against the limit.
 */
package com.zenvitor.language.android.help_classes;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;

import java.util.Locale;

public class EditTextHelper {

	public static void setMaxLength(final EditText editText, final int maxLength){
		// setFilters replaces the whole filter array, so any filters set earlier on the field are
		// dropped.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength){
			 @Override
			 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			   CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
			  // LengthFilter returns null when the edit fits and the cut text when it does not, so
			  // the error appears only when input is cut.
			  if(filter!=null){
				   editText.setError(String.format(ProgramAccess.getString(R.string.text_limit_error), maxLength));
			   }
			   return filter;
			 }
			}
			});
	}

	
	public static void bindCounter(final EditText editText, final TextView counter, final int maxLength){
		showCount(counter, editText.length(), maxLength);
		editText.addTextChangedListener( new TextWatcher(){
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	showCount(counter, editText.length(), maxLength);
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		});
	}
	
	public static void showCount(TextView counter, int length, int max){
		// Locale.US keeps plain digits, e.g. 12 characters with a limit of 140 shows as 12/140.
		counter.setText(String.format(Locale.US,"%d/%d", length, max));
	}
	
}
