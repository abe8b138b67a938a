/*
 * Builds a lazily inflated panel that shows a message with smiley tags rendered as spans and lets
 * the user insert, copy or close it. The host calls getView to inflate and wire the buttons, then
 * setText and show. All three buttons share one click handler that hands the selected text, or the
 * whole text when nothing is selected, to the CopyTextListener. dismiss and show forward
 * visibility changes to the KeyboardListener passed in.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;

public class CopyTextController implements OnClickListener {

	private View root;
	private CopyTextListener listener;
	private EditText input;
	private View insertButton;
	private View closeButton;
	private View copyButton;
	private Context context;
	private KeyboardListener dialog;

	public interface CopyTextListener {
		void onInsert(String text);
		void onCopy(String text);
		void onClose();
	}

	public CopyTextController(Context context, KeyboardListener dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	public void setListener(CopyTextListener value) {
		listener = value;
	}

	/**
	 * Inflates once and binds views and listeners on the first call; setText and show use the
	 * EditText bound here, so getView must run before them.
	 */
	public View getView() {
		if (root == null) {
			root = LayoutInflater.from(context).inflate(R.layout.layout_copy_text, null);
			bindViews();
			bindListeners();
		}
		return root;
	}

	public void setText(String text) {
        CharSequence processedText;
        // The raw text is copied into a spannable builder so that smiley tag matches can be
        // replaced with spans before it goes into the field as SPANNABLE.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        SpanFormatter.applySpans(spanBuilder, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
        processedText = spanBuilder;
		input.setText(processedText, BufferType.SPANNABLE);
	}

	public void dismiss(){
		dialog.onHide();
	}

	public void show() {
		input.requestFocus();
		input.selectAll();
		input.setSelected(true);
		dialog.onShow();
	}

	private void bindViews() {
		closeButton = getView().findViewById(R.id.btnClose);
		input = (EditText) getView().findViewById(R.id.txtInText);
		insertButton  = getView().findViewById(R.id.btnInsert);
		copyButton = getView().findViewById(R.id.btnCopy);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
		insertButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id. Insert and copy show a toast instead of calling the
		// listener when the chosen text is empty, and with no listener set the clicks do nothing.
		if (insertButton.getId() == v.getId()) {
			String text = getSelectedText();
			if (TextUtils.isEmpty(text))
				Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.cant_copy_or_insert_empty_text), Toast.LENGTH_SHORT).show();
			else if (listener != null)
				listener.onInsert(text);
		} else if (copyButton.getId() == v.getId()) {
			String text = getSelectedText();
			if (TextUtils.isEmpty(text))
				Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.cant_copy_or_insert_empty_text), Toast.LENGTH_SHORT).show();
			else if (listener != null)
				listener.onCopy(text);
		} else if (closeButton.getId() == v.getId()) {
			if (listener != null)
				listener.onClose();
		}
	}

	private String getSelectedText() {
		String text = input.getText().toString();
		// Selection bounds can come in either order when text is selected backwards, so min and
		// max are used: for "hello" with start 4 and end 1 the result is "ell". A collapsed
		// selection returns the whole text.
		if (!TextUtils.isEmpty(text) && input.getSelectionStart() != input.getSelectionEnd())
			text = text.substring(Math.min(input.getSelectionStart(), input.getSelectionEnd()), Math.max(input.getSelectionStart(), input.getSelectionEnd()));
		return text;
	}
}
