/*
 * Runs a chat composer bar that switches between typed text and hold-to-record voice input, and
 * passes finished messages to a ChatInputListener. Text edits go through a TextWatcher that
 * restyles the send button, grows the field up to four lines and refreshes mentions in
 * MentionController. Both send paths take that controller's parse result, normalise whitespace,
 * turn smiley spans back into ids with SpanFormatter, and build a MomentMessage. Touches on the
 * record button drive a VoiceRecordHud with Insets values whose top field carries a different code
 * for each touch phase. The emoticon popup and the voice HUD are each built lazily on first use.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TagStripper;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.EditTextHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.messages.DefaultFileAttachment;
import com.zenvitor.language.android.help_classes.messages.MomentMessage;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.language.android.help_classes.smiles.WhitespaceTokenHandler;
import com.zenvitor.language.android.ui.custom.ControlInputText;
import com.zenvitor.language.android.ui.custom.ImageViewButton;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.model.ObjectRef;

/**
 * Acts as the click, touch, keyboard and emoticon listener for its own views, so onClick and
 * onTouch tell the source apart by comparing view ids.
 */
public class ChatInputBar implements View.OnClickListener, View.OnTouchListener, ControlKeyboardDetector.KeyboardListener, EmoticonsPanel.EmoticonListener
{
	public interface ChatInputListener
	{
		void onTextSent(MomentMessage mm);
		void onVoiceSent(DefaultFileAttachment filea, MomentMessage mm);
	}
	
	/**
	 * In DEFAULT the toggle button is shown and secondaryMode picks whether text or recording is
	 * visible; AUDIO and TEXT fix one input and hide the toggle.
	 */
	public enum InputMode {
		DEFAULT,
		AUDIO, 
		TEXT 
	}
	
	private InputMode inputMode = InputMode.TEXT;
	/**
	 * Only read when inputMode is DEFAULT; the toggle button flips it between TEXT and AUDIO.
	 */
	private InputMode secondaryMode = InputMode.TEXT;
	/**
	 * When true, a back press will not switch to TEXT mode, and setReplyTarget acts only if the
	 * mode is already TEXT.
	 */
	private boolean blocked;	
	private View rootView;
	private View smilesContainer;
	private ProfileSession profile;
	private ChatInputListener listener;
	private EmoticonsPopup smilesPanel;
	private VoiceRecordHud audioRecorder;
	private HudRootView hudRoot;
	private KeyboardListener host;
	private Context context;
	private MentionController smileParser;
	
	private ControlInputText inputText;
	private ImageViewButton sendButton;	
	private TextView recordButton;
	private View inputPanel;
	private ImageViewButton smilesButton;
	private ImageViewButton changeInputButton;
	/**
	 * recording mirrors the record button's look through setRecording; recordStarted becomes true
	 * only after permission is granted during the current press, and move, up and cancel events
	 * are ignored until both are true.
	 */
	private boolean recording;
	private boolean recordStarted;
	
	public ChatInputBar(ProfileSession profile, View rootView, View smilesContainer, Context context, HudRootView hudRoot, KeyboardListener host)
	{
		this.profile = profile;
		this.rootView = rootView;
		this.context = context;
		this.hudRoot = hudRoot;
		this.host = host;
		// Registers this object with the keyboard host so it receives the onKeyboardShown and
		// onKeyboardHidden callbacks below.
		host.onKeyboardStateChanged(this);
		this.smilesContainer = smilesContainer;
		// The bar starts hidden, and the caller shows it later through setPanelVisibility.
		setPanelVisibility(View.GONE);
		
		findViews();		
		initListeners();
		updateSmilesIcon();
		setRecording(false);
	}
	
	/**
	 * Starts a 100 ms ChangeBounds transition on rootView, so any visibility or size changes made
	 * right after it animate; rootView must be a ViewGroup or the cast throws.
	 */
	private void beginAnimation()
	{
		TransitionSet transition = new TransitionSet();
		transition.addTransition(new ChangeBounds());
		transition.setDuration(100L);
		TransitionManager.beginDelayedTransition((ViewGroup)rootView, transition);
	}
	
	//Smiles Panel
	private EmoticonsPopup getSmilesPanel()
	{
		if (smilesPanel == null)
		{
			smilesPanel = new EmoticonsPopup(context, hudRoot, host);
			// Inserts the same way as onEmoticonSelected but does not call adjustInputHeight or
			// updateSendButton directly; the setText call still runs the TextWatcher, which does
			// both.
			smilesPanel.getEmoticonsPanel().setListener(new EmoticonsPanel.EmoticonListener()
			{
				@Override
				public void onEmoticonSelected(String smileId){
					try {
						// Takes the min and max because the selection can run backwards; any
						// exception is swallowed by the catch, which leaves the text as it was.
						int start = Math.min(inputText.getSelectionStart(), inputText.getSelectionEnd());
						int end = Math.max(inputText.getSelectionStart(), inputText.getSelectionEnd());
						SpannableStringBuilder sb = new SpannableStringBuilder(inputText.getText());
						
						// An index past the end of the text is reset to 0 before inserting.
						if (sb.length() < start)
							start = 0;
						if (sb.length() < end)
							end = 0;
						
						if (start == end)
							sb.insert(start, smileId);
						else
							sb.replace(start, end, smileId);
						
						// The image span covers exactly the inserted id characters, so the text
						// keeps the literal id while it shows as an image; for example, id length
						// 4 inserted at 2 gives span 2..6 and a caret at 6.
						ImageSpan spSmile = SmileyRegistry.createSpan(smileId, ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_18));
						if (spSmile != null)
							sb.setSpan(spSmile, start, start + smileId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						start += smileId.length();
						end = start;
						
						inputText.setText(sb, TextView.BufferType.SPANNABLE);
						inputText.setSelection(start, end);
						inputText.requestFocus();
					} catch (Exception e) {
						
					}
				}

				@Override
				public void onRecentClear()
				{
					inputText.deleteChar();
				}
			});
		}
		return smilesPanel;
	}
	
	//Audio recorder
	private VoiceRecordHud getAudioRecorder() 
	{
		if (audioRecorder == null) {
			// The HUD callbacks re-enable the record and toggle buttons that the touch handling
			// disabled while a clip was pending.
			audioRecorder = new VoiceRecordHud(getProfile(), hudRoot, context, new VoiceRecordHud.HudCallback(){
				@Override
				public void onSend(String filepath, int duration, String tts, String lang) 
				{
					sendAudio(filepath, duration);
				}

				@Override
				public void onCancel()
				{
					recordButton.setEnabled(true);
					changeInputButton.setEnabled(true);
				}

				@Override
				public View getAnchorView() {
					return null;
				}

				@Override
				public void onTimeout() {
					// When the HUD times out while the finger is still down, the recording is
					// stopped and the same top code 2 is sent as on a ready release, with the
					// record button disabled until onSend, onCancel or onClosed enables it again.
					if (recording) {
						setRecording(false);
						getAudioRecorder().stopRecording();
						Insets touch = new Insets();
						touch.top = 2;
						recordButton.setEnabled(false);
						getAudioRecorder().onRecorderEvent(touch);
					}					
				}
				
				@Override
				public void onClosed() {
					setRecording(false);
					recordButton.setEnabled(true);
					changeInputButton.setEnabled(true);					
				}
				
			}, null, true, false, host, 0, 2);
		}
		
		return audioRecorder;			
	}
	
	/**
	 * Any text in the field goes with the clip as a caption message, processed like sendText; msg
	 * stays null when the text is empty or only whitespace, yet the voice clip is still sent.
	 */
	private void sendAudio(String filepath, int duration)
	{
		recordButton.setEnabled(true);
		changeInputButton.setEnabled(true);		
		Editable text = inputText.getText();
		MomentMessage msg = null;
		if (listener != null)
		{
			if (text.length() > 0) {
				//Process smiles
				MentionController.MentionResult mresult = smileParser.parseMentions(text);
				// The whitespace tokens are reformatted and trimmed first, so input of only spaces
				// gives an empty body and no caption.
				String body = SpanFormatter.format(mresult.text, WhitespaceTokenHandler.whitespacePattern, new WhitespaceTokenHandler()).toString().trim();
				if (!StringUtils.isEmpty(body)) {
					body = SpanFormatter.format(SmileSpanFactory.getSmilePattern(), body, smileTextConverter);
					msg = new MomentMessage(body);
					msg.setTags(mresult.mentionNames);
					// A pending mention target gives its position as the moment id and its user as
					// the privacy value.
					if (mresult.pending != null) {
						msg.setMomentId(mresult.pending.position);
						msg.setPrivacy(mresult.pending.user);
					}
				}
			}
			// The field and mention state are cleared only when a listener is set, since the whole
			// block is inside that check.
			inputText.setText("");
			smileParser.resetMention();
			adjustInputHeight();
			hideKeyboard();
			listener.onVoiceSent(new DefaultFileAttachment(filepath, duration), msg);
			
		}
	}
	
	public void setListener(ChatInputListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Stays 0 until first needed and then holds 10% of the screen width; for example, 1080 px
	 * gives a 108 px margin around the record button.
	 */
	private float cancelDistance;
	private final TagStripper smileTextConverter = new TagStripper() {
		@Override
		public String strip(String value) {
			return SmileyRegistry.INSTANCE.getSmileyId(value);
		}
	};
	
	private float getCancelDistance() {
		if (cancelDistance == 0.0f) 
			cancelDistance = AppInfo.DeviceInfo.getScreenWidth() * 0.1f;
		
		return cancelDistance;
	}
	
	private void findViews()
	{
		smilesButton = (ImageViewButton) rootView.findViewById(R.id.btnSmiles);
		recordButton = (TextView) rootView.findViewById(R.id.btnRecordAudio);
		sendButton = (ImageViewButton) rootView.findViewById(R.id.btnSend);
		changeInputButton = (ImageViewButton) rootView.findViewById(R.id.btnChangeInput);
		inputPanel = rootView.findViewById(R.id.pnlInput);
		inputText = (ControlInputText) rootView.findViewById(R.id.editText);
	}
	
	private void initListeners()
	{
		// Built after findViews because it needs the already-found inputText.
		smileParser = new MentionController(getProfile(), smilesContainer, inputText);
		
		// Uses a touch listener instead of a click listener so that press, drag and release can be
		// tracked separately.
		recordButton.setOnTouchListener(this);
		
		
		sendButton.setOnClickListener(this);
		changeInputButton.setOnClickListener(this);
		smilesButton.setOnClickListener(this);
		
		inputText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				inputText.requestFocus();
				focusInput();				
			}
		});
		
		inputText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				updateSendButton();	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				adjustInputHeight();
				smileParser.refreshMentions();
			}
		});
		// Limits the input length to the value from ChatRestrictions.getPalLimit().
		EditTextHelper.setMaxLength(inputText, ChatRestrictions.getPalLimit());
	}	
	
	private ProfileSession getProfile() {
		return profile;
	}
	
	/**
	 * Has three states: blank text with the keyboard shown gives a close icon that hides the
	 * keyboard; blank text with it hidden gives a send icon with no click listener; any non-blank
	 * text gives a send icon routed to onClick.
	 */
	private void updateSendButton()
	{
		beginAnimation();
		if (TextUtils.isEmpty(inputText.getText().toString().trim()))
		{
			if (host.getKeyboardMode() == ControlKeyboardDetector.KeyboardState.SHOWN) {
				sendButton.setImagesResources(R.drawable.ic_chat_close_gray, R.drawable.ic_chat_close_gray);
				sendButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						hideKeyboard();
					}					
				});
			} else {
				sendButton.setImagesResources(R.drawable.ic_feed_send, R.drawable.ic_feed_send);
				sendButton.setOnClickListener(null);
			}
		}
		else
		{
			sendButton.setImagesResources(R.drawable.ic_feed_send, R.drawable.ic_feed_send);
			sendButton.setOnClickListener(this);			
		}
	}
	
	/**
	 * TEXT sets the record button INVISIBLE, so it keeps its layout space, while DEFAULT-with-text
	 * sets it GONE; in DEFAULT the toggle's icon shows the mode the user can switch to.
	 */
	private void applyInputMode(InputMode mode)
	{
		beginAnimation();
		switch(mode)
		{
			case AUDIO:
				changeInputButton.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				setInputVisibility(View.GONE);
				break;
			case TEXT:
				changeInputButton.setVisibility(View.GONE);
				recordButton.setVisibility(View.INVISIBLE);
				setInputVisibility(View.VISIBLE);
				break;
			case DEFAULT:
				if (secondaryMode == InputMode.TEXT) {
					changeInputButton.setImagesResources(R.drawable.ic_feed_record, R.drawable.ic_feed_record);
					changeInputButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.GONE);
					setInputVisibility(View.VISIBLE);
				} 
				else if (secondaryMode == InputMode.AUDIO) {
					changeInputButton.setImagesResources(R.drawable.ic_feed_return, R.drawable.ic_feed_return);
					changeInputButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.VISIBLE);
					setInputVisibility(View.GONE);
				}
				break;
		}
	}
	
	private void setInputVisibility(int visibility)
	{
		sendButton.setVisibility(visibility);
		inputText.setVisibility(visibility);
		inputPanel.setVisibility(visibility);
	}
	
	/**
	 * Calls getSmilesPanel, which creates the popup if needed, then closes it and clears
	 * keyboardShown so the smiles icon goes back to the expression image.
	 */
	@Override
	public void onKeyboardHidden()
	{
		updateSendButton();		
		getSmilesPanel().dismiss();
		keyboardShown = false;
		updateSmilesIcon();
	}
	
	@Override
	public void onKeyboardShown()
	{
		updateSendButton();
	}
	
	////Smiles managment
	private boolean keyboardShown = false;
	
	/**
	 * keyboardShown tracks whether the emoticon popup is open; showing it also asks the host to
	 * show the keyboard through focusInput.
	 */
	private void showSmiles()
	{
		if (!keyboardShown) {
			keyboardShown = true;
			getSmilesPanel().show();
			focusInput();
			updateSmilesIcon();
		}
	}
	
	private void hideSmiles()
	{
		if (keyboardShown) {
			getSmilesPanel().dismiss();
			focusInput();
			keyboardShown = false;
			updateSmilesIcon();
		}
	}
	
	private void updateSmilesIcon()
	{
		if (keyboardShown)
			smilesButton.setImagesResources(R.drawable.ic_chat_keyboard_nor, R.drawable.ic_chat_keyboard_pre);
		else
			smilesButton.setImagesResources(R.drawable.ic_post_expression_nor, R.drawable.ic_post_expression_pre);
	}
	
	private void toggleSmiles()
	{
		if (!keyboardShown)
			showSmiles();
		else
			hideSmiles();
	}
	
	private void focusInput()
	{
		inputText.requestFocus();
		host.onShow();
	}
	
	private void hideKeyboard()
	{
		host.onHide();
	}
	
	/**
	 * Only resizes in TEXT mode. Below 4 lines the field wraps its content; at 4 or more it is
	 * fixed to four lines plus padding, e.g. a line height of 40 and padding of 8 and 8 give 176.
	 * Once fixed, the WRAP_CONTENT check stops any recompute until the text drops below 4 lines.
	 */
	private void adjustInputHeight()
	{
		if (inputMode != InputMode.TEXT)
			return;
		
		if(inputText.getLineCount() < 4)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputText.getLayoutParams();
            if (params.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                inputText.setLayoutParams(params);
                inputText.requestLayout();
            }
        }
        else
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputText.getLayoutParams();
            if(params.height == LinearLayout.LayoutParams.WRAP_CONTENT)
            {
                int height = inputText.getLineHeight() * 4 + inputText.getPaddingTop() + inputText.getPaddingBottom();
                if (params.height != height) {
                    params.height = height;
                    inputText.setLayoutParams(params);
                    inputText.requestLayout();
                }
            }
        }
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == changeInputButton.getId()) {
			// Reapplies the current inputMode after the flip; the change is only visible in
			// DEFAULT mode.
			secondaryMode = secondaryMode == InputMode.TEXT ? InputMode.AUDIO : InputMode.TEXT;
			setInputMode(inputMode);
		}
		else if (v.getId() == sendButton.getId()) {
			// Sends only while the text field is the visible input: in TEXT mode, or in DEFAULT
			// mode with secondaryMode TEXT.
			if (inputMode == InputMode.TEXT || (secondaryMode == InputMode.TEXT && inputMode == InputMode.DEFAULT))
				sendText();
		}
		else if (v.getId() == smilesButton.getId()) {
			toggleSmiles();
		}
	}
	
	/**
	 * A blank message is not passed to the listener, but the field is still cleared and the
	 * keyboard hidden.
	 */
	private void sendText()
	{
		if (listener != null)
		{
			Editable text = inputText.getText();
			if (text.length() > 0) {
				//Process smiles
				MentionController.MentionResult mresult = smileParser.parseMentions(text);
				String msg = SpanFormatter.format(mresult.text, WhitespaceTokenHandler.whitespacePattern, new WhitespaceTokenHandler()).toString().trim();
				if (!StringUtils.isEmpty(msg)) {
					msg = SpanFormatter.format(SmileSpanFactory.getSmilePattern(), msg, smileTextConverter);
					MomentMessage mm = new MomentMessage(msg);
					mm.setTags(mresult.mentionNames);
					if (mresult.pending != null) {
						mm.setMomentId(mresult.pending.position);
						mm.setPrivacy(mresult.pending.user);
					}
					listener.onTextSent(mm);
				}
			}			
			inputText.setText("");
			smileParser.resetMention();
			adjustInputHeight();
			hideKeyboard();
		}		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v.getId() == recordButton.getId()) {			
			return onRecordTouch(v, event);
		}
		
		return false;
	}	
	
	/**
	 * Always returns true so the button keeps getting the whole gesture, including move and up
	 * events.
	 */
	private boolean onRecordTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				recordStarted = false;
				// Permission is requested on every press, and recording starts only inside the
				// callback; recordStarted is cleared first so a previous press cannot let later
				// events through.
				ProgramAccess.getProgramController().getAppServices().requestPermission(ProgramAccess.getProgramController().getCurrentActivity(), PermissionType.RECORD_AUDIO, new PermissionCallback() {
					@Override
					public void onPermissionResult(PermissionType type, boolean granted, boolean denied) {
						if (type == PermissionType.RECORD_AUDIO && granted && !denied) {
							recordStarted = true;
							// If the HUD reports it cannot cancel, the method returns before
							// recording is set, so the rest of this gesture is ignored.
							if (!getAudioRecorder().canCancel())
								return;										
							changeInputButton.setEnabled(false);									
							setRecording(true);
							Insets touch = new Insets();
							touch.top = 0;
							getAudioRecorder().onRecorderEvent(touch);
						}
					}
				});
			
			break;
			case MotionEvent.ACTION_MOVE:
				if (recording && recordStarted) {
					Insets touch = new Insets();					
					// The hit area is the button grown by cancelDistance on each side; for a
					// 200x100 button with a 108 margin, x runs from -108 to 308 and y from -108 to
					// 208. Inside sends right 0, outside right 1.
					if (event.getX() >= -getCancelDistance() && event.getY() >= -getCancelDistance() &&
						event.getX() <= v.getWidth() + getCancelDistance() && event.getY() <= v.getHeight() + getCancelDistance()) 
					{
						touch.top = 3;
						touch.right = 0;
						getAudioRecorder().onRecorderEvent(touch);
					}					
					else 
					{
						touch.top = 3;
						touch.right = 1;
						getAudioRecorder().onRecorderEvent(touch);
					}
				}
			break;
			case MotionEvent.ACTION_CANCEL:
				if (recording && recordStarted) {
					changeInputButton.setEnabled(true);
					setRecording(false);					
					Insets touch = new Insets();
					touch.top = 1;			
					getAudioRecorder().onRecorderEvent(touch);					
				}
			break;
			case MotionEvent.ACTION_UP:
				if (recording && recordStarted) {
					setRecording(false);
					// Stops recording before choosing the result: released inside with a ready
					// clip gives top 2 and disables both buttons until the HUD calls back; inside
					// but not ready gives top 1, with a toast if anything was recorded; released
					// outside gives top 1.
					getAudioRecorder().stopRecording();
										
					Insets touch = new Insets();
					if (event.getX() >= -getCancelDistance() && event.getY() >= -getCancelDistance() &&
						event.getX() <= v.getWidth() + getCancelDistance() && event.getY() <= v.getHeight() + getCancelDistance()) 
					{
						if (getAudioRecorder().isRecordReady()) {
							touch.top = 2;
							recordButton.setEnabled(false);
							changeInputButton.setEnabled(false);
						}
						else
						{
							changeInputButton.setEnabled(true);
							if (getAudioRecorder().hasRecording())
								Toast.makeText(context, ProgramAccess.getStringById(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
							touch.top = 1;
						}
						getAudioRecorder().onRecorderEvent(touch);
					}
					else
					{
						touch.top = 1;		
						changeInputButton.setEnabled(true);					
						getAudioRecorder().onRecorderEvent(touch);
					}
				}
			break;
		}
		return true;
	}
	
	/**
	 * Sets only the record button's colours and the recording flag; the HUD itself is driven
	 * separately.
	 */
	private void setRecording(boolean value)
	{
		recording = value;
		if (value) {
			recordButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
			recordButton.setBackgroundResource(R.drawable.btn_chat_red);
		}
		else {
			recordButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_black5));
			recordButton.setBackgroundResource(R.drawable.btn_gray1);
		}
	}
	
	/**
	 * Handles the back press in order: open voice HUD, then mention suggestions, then leaving a
	 * non-TEXT mode. It returns true as soon as one of them uses the press.
	 */
	public boolean handleBackPressed()
	{
		boolean rs = cancelVoice();
		if (!rs && smileParser.isSuggestionsShown()) {
			smileParser.hideSuggestions();
			rs = true;
		}
		if (!rs  && !blocked) {
			if (inputMode != InputMode.TEXT) {
				setInputMode(InputMode.TEXT);
				rs = true;
			}
		}
		return rs;
	}

	/**
	 * Acts only if the HUD has already been created and is on screen, so it never creates the HUD
	 * itself.
	 */
	private boolean cancelVoice()
	{
		if (audioRecorder != null && audioRecorder.isShown()) {
			audioRecorder.reset();
			setRecording(false);
			recordButton.setEnabled(true);
			changeInputButton.setEnabled(true);
			host.onHide();
			return true;
		}
		
		return false;
	}

	/**
	 * Changes rootView's visibility only when it differs from the value passed in.
	 */
	public void setPanelVisibility(int viewGone)
	{	
		if (rootView.getVisibility() != viewGone) 
			rootView.setVisibility(viewGone);		
	}
	
	/**
	 * Suggestions are refreshed only in TEXT mode; any other mode hides them.
	 */
	public void setInputMode(InputMode inputMode) 
	{
		this.inputMode = inputMode;
		applyInputMode(this.inputMode);
		if (inputMode == InputMode.TEXT) 
			smileParser.refreshMentions();
		else 
			smileParser.hideSuggestions();
		
	}
	
	/**
	 * Same insert logic as the popup listener, but it also resizes the field and updates the send
	 * button itself.
	 */
	@Override
	public void onEmoticonSelected(String smileId){
		try {
			int start = Math.min(inputText.getSelectionStart(), inputText.getSelectionEnd());
			int end = Math.max(inputText.getSelectionStart(), inputText.getSelectionEnd());
			SpannableStringBuilder sb = new SpannableStringBuilder(inputText.getText());
			
			if (sb.length() < start)
				start = 0;
			if (sb.length() < end)
				end = 0;
			
			if (start == end)
				sb.insert(start, smileId);
			else
				sb.replace(start, end, smileId);
			
			ImageSpan spSmile = SmileyRegistry.createSpan(smileId, ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_18));
			if (spSmile != null)
				sb.setSpan(spSmile, start, start + smileId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			start += smileId.length();
			end = start;
			
			inputText.setText(sb, TextView.BufferType.SPANNABLE);
			inputText.setSelection(start, end);
			inputText.requestFocus();
			adjustInputHeight();
			updateSendButton();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onRecentClear(){
		inputText.deleteChar();
	}
	
	@Override
	public void onHeightChanged(int height) {
		// Calling getSmilesPanel here creates the popup on the first height change, even if it was
		// never opened.
		getSmilesPanel().getEmoticonsPanel().updateHeight();
	}
	
	/**
	 * Ignored when blocked and not in TEXT mode. Otherwise it forces TEXT mode directly, without
	 * setInputMode's mention refresh, then focuses the field and adds the mention.
	 */
	public void setReplyTarget(int id, ObjectRef obj) {
		if (!blocked || inputMode == InputMode.TEXT) {
			if (inputMode != InputMode.TEXT) {
				inputMode = InputMode.TEXT;
				applyInputMode(inputMode);
			}
			focusInput();
			smileParser.addMention(id, obj);			
		}
	}
}
