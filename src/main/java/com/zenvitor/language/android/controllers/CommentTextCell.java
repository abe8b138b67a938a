/*
 * Builds a standalone view that shows a message's text with translate, retry and close buttons.
 * getView inflates the layout once, caches it, looks up the children and resets them: translate
 * button visible, progress and translation panel hidden. A translate or repeat tap checks the
 * block state, connection state and feature flag, shows progress and passes the text to a
 * TranslationManager created on first use. The manager's onTranslated callback writes either the
 * translation or a failure message. Close forwards to the CloseCallback.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MessageTextItem;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationResult;

public class CommentTextCell implements View.OnClickListener {
	private Context context;
	private View cellView;
	private final CloseCallback listener;
	private EditText originalText;
	private EditText translationText;
	private View translateButton;
	private View progressView;
	private View repeatButton;	
	private View closeButton;
	private View translationPanel;
	private TranslationManager translator;
	private MessageTextItem message;
	private final ChatBaseHost chatServer;
	
	/**
	 * Created on first use from the selection's profile session; later translate and repeat taps
	 * reuse the same instance.
	 */
	private TranslationManager getTranslator() {
		if (translator == null)
			translator = new TranslationManager(chatServer.getSelection().getProfileSession()) {
				@Override
				public void onTranslated(String text, String scenario, String sourceLang, TranslationResult result) {
					super.onTranslated(text, scenario, sourceLang, result);
					// Ignore results for text that is no longer shown
					if (originalText == null || !originalText.isShown() || !originalText.getText().toString().equals(text))
						return;					
										
					progressView.setVisibility(View.GONE);
					translateButton.setVisibility(View.GONE);
					// A null result or empty text counts as failure: it shows the failure string
					// in italic, centered, with the repeat button visible.
					if (result == null || StringUtils.isEmpty(result.getText())) {
						translationText.setTypeface(translationText.getTypeface(), Typeface.ITALIC);
						translationText.setGravity(Gravity.CENTER_HORIZONTAL);
						translationText.setText(ProgramAccess.getStringById(R.string.report_sending_failed));
						repeatButton.setVisibility(View.VISIBLE);
						translationPanel.setVisibility(View.VISIBLE);
					} else {
						translationText.setGravity(Gravity.TOP);
						// Typeface.create with NORMAL clears the italic that an earlier failure
						// may have set.
						translationText.setTypeface(Typeface.create(translationText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
						translationText.setText(result.getText());
						repeatButton.setVisibility(View.GONE);
						translationPanel.setVisibility(View.VISIBLE);
					}
				}
			};
		
		return translator;
	}

	public CommentTextCell(Context context, CloseCallback closeCallback, MessageTextItem message, ChatBaseHost chatServer) {
		this.context = context;
		this.listener = closeCallback;
		this.message = message;
		this.chatServer = chatServer;
	}

	public View getView() {
		if (cellView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent; the caller attaches the returned view.
			cellView = inflater.inflate(R.layout.layout_cell_comment_text, null);
			bindViews();
			populateViews();
		}
		return cellView;
	}

	private void bindViews() {
		// getView returns the cached cellView here, because cellView is assigned before bindViews
		// runs, so the lookups do not inflate again.
		originalText = (EditText) getView().findViewById(R.id.editText);
		translateButton = getView().findViewById(R.id.btnTranslate);
		progressView = getView().findViewById(R.id.progress);
		translationText = (EditText) getView().findViewById(R.id.editTextTransaltion);
		translationPanel = getView().findViewById(R.id.pnlTextTranslation);
		repeatButton = getView().findViewById(R.id.btnRepeat);
		closeButton = getView().findViewById(R.id.btnClose);
		translateButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}


	private void populateViews() {
		// Kept spannable so the message's spans stay in the editable field.
		originalText.setText(message.getSpannedText(), TextView.BufferType.SPANNABLE);
		translationText.setText("");
		translationText.setGravity(Gravity.TOP);
		translationText.setTypeface(translationText.getTypeface(), Typeface.NORMAL);
		repeatButton.setVisibility(View.GONE);
		translationPanel.setVisibility(View.GONE);
		translateButton.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == translateButton.getId() || v.getId() == repeatButton.getId()) {
			// A blocked program ignores translate and repeat taps.
			if (ProgramAccess.getProgramController().isBlocked(true))
				return;
			
			// When the connection state equals 2, an alert is shown if an activity exists, and no
			// translation starts. A disabled feature flag also stops here, without any message.
			if (chatServer.getSelection().getProfileSession().getConnection().getState() == 2) {
				Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
				if (activity != null) {
					 DialogHelper.showAlert(activity, 
							 	   ProgramAccess.getStringById(R.string.information), 
								   ProgramAccess.getStringById(R.string.report_cant_connect_to_server_try_again),
								   ProgramAccess.getStringById(R.string.ok), 
								   null, null, null, null, null);
				}				
				return;
			} else if (!FeatureFlags.isEnabled())
				return;
								
			try {
				// Progress shows before the call. If translate throws, the exception is logged and
				// the translate button comes back, while the repeat button stays hidden.
				progressView.setVisibility(View.VISIBLE);
				translateButton.setVisibility(View.GONE);
				repeatButton.setVisibility(View.GONE);
				getTranslator().translate(originalText.getText().toString(), "", chatServer.getSelection().getLanguage());
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				progressView.setVisibility(View.GONE);
				translateButton.setVisibility(View.VISIBLE);
			}			
		} else if (v.getId() == closeButton.getId() && listener != null) {
			listener.onClose();
		}
	}

	public interface CloseCallback {
		void onClose();
	}
}
