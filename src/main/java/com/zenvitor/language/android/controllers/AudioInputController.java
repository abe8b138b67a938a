/*
 * Drives a chat input panel that switches between hold-to-record voice messages and a typed text
 * box whose text opens a translation popup. Touches on the record button become recorder HUD
 * events carried in Insets values. The recording and recordStarted flags gate those events, and
 * the HUD callbacks re-enable the buttons. In text mode the box grows to at most four lines and
 * height changes go to the listener. The typed text is saved per chat on deactivation and loaded
 * again in onShown. The root view, recorder and translator are built lazily, and getView must run
 * before the mode, draft or touch methods, which use the views it binds.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.core.Phrasebook;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EditTextHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ThrottledDispatcher;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.ExtendedMessage;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.ui.custom.ControlInputText;

import java.util.HashMap;
import java.util.Map;

public class AudioInputController extends ChatInputController implements View.OnClickListener, View.OnTouchListener{
	/**
	 * AUDIO shows the record button; TEXT shows the edit box and translate button. The panel
	 * starts in AUDIO.
	 */
	private enum AudioInputMode { AUDIO, TEXT };
	/**
	 * Callbacks from the panel to its host. Every call site checks the listener for null, so none
	 * of these methods is required.
	 */
	public interface AudioInputListener{
		void onTextModeEntered(View container, View anchor);
		void onAudioModeShown(View container, View anchorRecord, View anchorSwitch);
		void onMessage(ExtendedMessage msg);
		void onFileMessage(FileAttachment att);
		void onTranslate(TranslationItem translation);
		void onTick(int time);
		void onHeightDelta(int delta);
	}
	
	private final ChatContext userInfo;
	private AudioInputListener listener;
	private AudioInputMode mode = AudioInputMode.AUDIO;
	private View rootView;
	private View pnlInput;
	private ImageView btnSwitchInput;
	private View btnRecordAudio;
	private TextView txtRecordAudio;
	private ImageView imgRecordAudio;
	private ImageView btnTranslate;
	private ControlInputText editText;

	/**
	 * recording is true while the HUD records. recordStarted is true only after the permission
	 * callback has accepted this touch sequence. Up, cancel and move events act only when both are
	 * true.
	 */
	private boolean recording;
	private boolean recordStarted;
	private Phrasebook recordSettings;
	private VoiceRecordHud recorder;
	private DialogHolder dialog;
	private DialogView dialogView;
	private boolean popupShowing;
	private TranslateSpeakController translator;
	private float touchSlop;
	private int lastLineCount;
	/**
	 * Height of the edit box as recorded at the end of the last adjustEditHeight call. It is
	 * compared with the height after relayout to compute the delta.
	 */
	private int lastHeight;
	
	/**
	 * Values dispatched here reach listener.onTick through a ThrottledDispatcher created with a
	 * 1000 ms argument. The dispatched values are the HUD hold time, 0 when the HUD closes or is
	 * cancelled, and 2 at several touch steps.
	 */
	private final ThrottledDispatcher ticker = new ThrottledDispatcher(new ThrottledDispatcher.ValueListener() {
		@Override
		public void onValueChanged(int value) {
			if (AudioInputController.this.listener != null)
				AudioInputController.this.listener.onTick(value);
		}
	}, 1000l);
	
	public AudioInputController(Context context, ProfileSession profileSession, ChatContext userInfo, HudRootView hudHost, KeyboardListener keyboardService, Phrasebook recordSettings) {
		super(context, profileSession, hudHost, keyboardService);
		this.userInfo = userInfo;
		this.recordSettings = recordSettings;
	}

	/**
	 * Builds the translate-and-speak controller on first call and reuses it afterwards. Each of
	 * its callbacks dismisses the open popup dialog, if there is one, before passing results on to
	 * the listener.
	 */
	public TranslateSpeakController getTranslator() {
		if (translator == null) {
			translator = new TranslateSpeakController(context, userInfo.getLabel(), userInfo.getSettings(), new TranslateSpeakController.TranslateSpeakListener() {
				@Override
				public void onCancel() {
					if (dialog != null)
						dialog.dismiss();
				}
				
				@Override
				public void onTranslate(TranslationItem translation) {
					if (dialog != null)
						dialog.dismiss();
					if (listener != null)
						listener.onTranslate(translation);
				}
				
				@Override
				public void onSendRecord(ExtendedMessage msg) {
					// After a recorded translation is sent, the typed text is cleared and both
					// input buttons are enabled again.
					editText.setText("");
					btnRecordAudio.setEnabled(true);
					btnSwitchInput.setEnabled(true);
					if (dialog != null)
						dialog.dismiss();
					if (listener != null)
						listener.onMessage(msg);
				}
				
				@Override
				public void onHoldTick(int time) {
					ticker.dispatch(time);
				}
			}, getHost());
			// Called once at creation so the translator's view exists before showTranslate places
			// it in a dialog.
			translator.getView();
		}
		return translator;
	}
	
	/**
	 * Creates the recording HUD once and reuses it. The HUD owns the recording itself; this class
	 * only forwards touch-derived events to it and restores button states from its callbacks.
	 */
	private VoiceRecordHud getRecorder() {
		if (recorder == null) {
			recorder = new VoiceRecordHud(getProfile(), hudRootView, getContext(), new VoiceRecordHud.HudCallback() {
				@Override
				public void onCancel() {
					btnRecordAudio.setEnabled(true);
					btnSwitchInput.setEnabled(true);
				}

				@Override
				public void onClosed() {
					ticker.dispatch(0);
					setRecording(false);
					btnRecordAudio.setEnabled(true);
					btnSwitchInput.setEnabled(true);
				}

				// A timeout ends the recording the same way a release inside the button does when
				// the record is ready. It uses the same insets.top value as the send branch of
				// handleRecordTouch and disables the record button until onSend or onCancel runs.
				@Override
				public void onTimeout() {
					if (recording) {
						setRecording(false);
						getRecorder().stopRecording();
						Insets insets = new Insets();
						insets.top = 2;
						btnRecordAudio.setEnabled(false);
						getRecorder().onRecorderEvent(insets);
					}
				}

				@Override
				public View getAnchorView() {
					return null;
				}

				@Override
				public void onSend(String file, int duration, String tag, String tagFile) {
					btnRecordAudio.setEnabled(true);
					btnSwitchInput.setEnabled(true);
					if (listener != null)
						listener.onFileMessage(new FileAttachment(userInfo.getLabel(), file, duration).setTitle(tag).setSubtitle(tagFile));
				}
			}, getProfile().getUiState().getHudArea(), true, true, getHost(), 1, 2);
			recorder.setFileTag(userInfo.getLabel());
			// The timeout is recordSettings.getCount() in milliseconds. For example, a count of 60
			// gives 60000.
			recorder.setTimeout(recordSettings.getCount() * 1000);
		}
		return recorder;
	}

	/**
	 * Install input custom listeners
	 * @param listener the callback listener
	 */
	public void setListener(AudioInputListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The slop is computed once as a tenth of the screen width and then cached, because 0 marks it
	 * as not yet computed. On a 1080 px wide screen it is 108 px, so a finger still counts as on
	 * the button from x = -108 to width + 108.
	 */
	private float getTouchSlop() {
		if (touchSlop == 0)
			touchSlop = DeviceInfo.getScreenWidth() * 0.1f;
		return touchSlop;
	}

	@Override
	public View getView(){
		// rootView is assigned before bindViews runs, because bindViews looks its children up
		// through getView and would otherwise inflate again. The view starts GONE and the button
		// starts in its not-recording style.
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputaudio, null);
			rootView.setVisibility(View.GONE);
			bindViews();
			bindListeners();
			setRecording(false);
		}
		return rootView;
	}
	
	@Override
	public ChatEnums.InputMode getInputType() {
		return ChatEnums.InputMode.AUDIO;
	}

	private void bindViews() {
		btnRecordAudio = getView().findViewById(R.id.btnRecordAudio);
		txtRecordAudio = (TextView) getView().findViewById(R.id.txtRecordAudio);
		imgRecordAudio = (ImageView) getView().findViewById(R.id.imgRecordAudio);
		btnTranslate = (ImageView) getView().findViewById(R.id.btnTranslate);
		btnSwitchInput = (ImageView) getView().findViewById(R.id.btnChangeInput);
		pnlInput = getView().findViewById(R.id.pnlInput);
		editText = (ControlInputText) getView().findViewById(R.id.editText);
	}
	
	private void bindListeners() {
		btnRecordAudio.setOnTouchListener(this);
		btnTranslate.setOnClickListener(this);
		btnSwitchInput.setOnClickListener(this);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusEditText();
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					focusEditText();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateTranslateButton();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				adjustEditHeight();
			}
		});
		// The maximum text length comes from an integer resource rather than a constant.
		EditTextHelper.setMaxLength(editText, editText.getResources().getInteger(R.integer.max_length_chat_text));
	}
	
	/**
	 * Switches visibility and the switch icon to match mode. Leaving text mode also hides the
	 * keyboard and moves focus off the edit box through restoreFocus.
	 */
	private void updateModeViews() {
		if (mode == AudioInputMode.TEXT) {
			ImageLoaderHelper.setResourceImage(btnSwitchInput, R.drawable.ic_chat_hold_to_record);
			btnRecordAudio.setVisibility(View.INVISIBLE);
			btnTranslate.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);
			pnlInput.setVisibility(View.VISIBLE);
		} else {
			ImageLoaderHelper.setResourceImage(btnSwitchInput, R.drawable.ic_chat_translate_textbox_translation);
			btnRecordAudio.setVisibility(View.VISIBLE);
			btnTranslate.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			pnlInput.setVisibility(View.INVISIBLE);
			restoreFocus();
		}
		updateTranslateButton();
	}

	private void focusEditText() {
		editText.requestFocus();
		getHost().onShow();
	}
	
	private void restoreFocus() {
		// Focus moves to the translate button only if the edit box holds it, so a hidden edit box
		// is not left focused.
		getHost().onHide();
		if (editText.isFocused())
			btnTranslate.requestFocus();
	}

	/**
	 * In text mode, text that is empty after trimming, such as "   ", shows the gray icon and
	 * removes the click listener, so the button does nothing. Any other text, and audio mode,
	 * shows the normal icon with this as the listener.
	 */
	private void updateTranslateButton() {
		if (mode == AudioInputMode.TEXT) {
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				ImageLoaderHelper.setResourceImage(btnTranslate, R.drawable.ic_chat_translate_textbox_translation_gray);
				btnTranslate.setOnClickListener(null);
			}
			else {
				ImageLoaderHelper.setResourceImage(btnTranslate, R.drawable.ic_chat_translate_textbox_translation);
				btnTranslate.setOnClickListener(this);
			}
		} else {
			ImageLoaderHelper.setResourceImage(btnTranslate, R.drawable.ic_chat_translate_textbox_translation);
			btnTranslate.setOnClickListener(this);
		}
	}
	
	/**
	 * Only acts in text mode. Under four lines the box wraps its content. At four or more lines
	 * its height is fixed at four line heights plus vertical padding: with a 40 px line and 10 px
	 * padding top and bottom that is 180 px, and further lines scroll. The height report is posted
	 * with a 1 ms delay so it reads the height after relayout.
	 */
	private void adjustEditHeight() {
		if (mode != AudioInputMode.TEXT)
			return;
		int lineCount = editText.getLineCount();
		if (lineCount < 4) {
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
			if (params.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
        		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        		editText.setLayoutParams(params);
        		editText.requestLayout();
			}
			// In the wrap branch, the report is sent only when the line count differs from the
			// previous call.
			if (lastLineCount != lineCount)
				editText.postDelayed(new Runnable() {				
					@Override
					public void run() {
						notifyHeightChanged();
					}
				}, 1);
		} else {
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
	        // The fixed height is set only while the box still wraps content, so typing a fifth or
	        // later line does not repost a height report.
	        if (params.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
		        int limit = editText.getLineHeight() * 4 + editText.getPaddingTop() + editText.getPaddingBottom();
	        	if (params.height != limit) {
		        	params.height = limit;
	        		editText.setLayoutParams(params);
	        		editText.requestLayout();
					editText.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyHeightChanged();
						}
					}, 1);
	        	}
	        }
		}
		// These values are stored synchronously, before the posted runnable runs, so
		// notifyHeightChanged compares the pre-layout height with the new one.
		lastLineCount = lineCount;
		lastHeight = editText.getHeight();
	}
	
	private void notifyHeightChanged() {
		// The delta is the old height minus the new height, so growth is negative. Going from 120
		// px to 180 px reports -60. A zero delta is not reported.
		int delta = lastHeight - editText.getHeight();
		if (delta != 0 && listener != null) {
			listener.onHeightDelta(delta);
		}
	}

	@Override
	public void onClick(View v) {
		// The switch button toggles the mode. Only entering text mode tells the listener, passing
		// the root view and the translate button.
		if (v.getId() == btnSwitchInput.getId()) {
			if (mode == AudioInputMode.TEXT) {
				mode = AudioInputMode.AUDIO;
				updateModeViews();
			} else {
				mode = AudioInputMode.TEXT;
				updateModeViews();
				if (listener != null)
					listener.onTextModeEntered(rootView, btnTranslate);
			}
			return;
		}
		// Translate clicks are ignored in audio mode.
		if (v.getId() == btnTranslate.getId() && mode == AudioInputMode.TEXT) {
			showTranslate(null);
			return;
		}		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() != btnRecordAudio.getId())
			return false;
		return handleRecordTouch(v, event);
	}
	
	/**
	 * Handles the whole touch sequence on the record button. It always returns true, so the button
	 * consumes the gesture and keeps receiving move and up events.
	 */
	private boolean handleRecordTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording does not start on the touch itself. It starts only in the permission
				// callback, once access is granted with no rationale needed and the recorder
				// reports canCancel. Events that arrive before that callback are ignored.
				recordStarted = false;
				ProgramAccess.getInstance().getPermissionHelper().requestPermission(ProgramAccess.getInstance().getCurrentActivity(), PermissionType.RECORD_AUDIO, new PermissionCallback() {
					@Override
					public void onPermissionResult(PermissionType permissionType, boolean granted, boolean rationalNeeded) {
						if (permissionType != PermissionType.RECORD_AUDIO )
							return;

						if (!granted || rationalNeeded)
							return;
						recordStarted = true;
						if (!getRecorder().canCancel())
							return;
						// The mode switch stays disabled while recording, so the panel cannot
						// change mode mid-record.
						btnSwitchInput.setEnabled(false);
						ticker.dispatch(2);
						setRecording(true);

						Insets insets = new Insets();
						insets.top = 0;
						getRecorder().onRecorderEvent(insets);
					}
				});

				break;
			case MotionEvent.ACTION_UP:
				if (recording && recordStarted) {
					// stop recording
					setRecording(false);
					getRecorder().stopRecording();
					Insets insets = new Insets();
					// A release within the slop-extended button bounds is handled by the
					// recorder's readiness. A release outside those bounds cancels.
					if (event.getX() >= -getTouchSlop() && event.getY() >= -getTouchSlop() &&
							event.getX() <= v.getWidth() + getTouchSlop() && event.getY() <= v.getHeight() + getTouchSlop()) {
						if (getRecorder().isRecordReady()) {
							insets.top = 2; // send a record 
							// Both buttons stay disabled until the HUD's onSend or onCancel
							// callback enables them again.
							btnRecordAudio.setEnabled(false);
							btnSwitchInput.setEnabled(false);
						} else {
							btnSwitchInput.setEnabled(true);
							// The short-sound message appears only when something was recorded but
							// isRecordReady was false.
							if (getRecorder().hasRecording()) {
								Toast.makeText(getContext(), getContext().getResources().getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
							}
							insets.top = 1; // hide and cancel record hud
						}
						getRecorder().onRecorderEvent(insets);
					} else {
						btnSwitchInput.setEnabled(true);
						insets.top = 1; // hide and cancel record hud
						getRecorder().onRecorderEvent(insets);
					}
				}				
				break;
			case MotionEvent.ACTION_CANCEL:
				if (recording && recordStarted) {
					// cancel recording
					btnSwitchInput.setEnabled(true);
					ticker.dispatch(2);
					setRecording(false);
					Insets insets = new Insets();
					insets.top = 1; // hide and cancel record hud
					getRecorder().onRecorderEvent(insets);
				}				
				break;
			case MotionEvent.ACTION_MOVE:
				if (recording && recordStarted) {
					ticker.dispatch(2);
					Insets insets = new Insets();
					// Each move reports whether the finger is within the slop-extended bounds.
					// insets.right is 0 when the finger is inside and 1 when it is outside.
					if (event.getX() >= -getTouchSlop() && event.getY() >= -getTouchSlop() &&
							event.getX() <= v.getWidth() + getTouchSlop() && event.getY() <= v.getHeight() + getTouchSlop()) {
						insets.top = 3; // finger inside the button
						insets.right = 0;
						getRecorder().onRecorderEvent(insets);
					} else {
						insets.top = 3; // finger outside the button
						insets.right = 1;
						getRecorder().onRecorderEvent(insets);
					}
				}
				break;
		}
		return true;
	}
	
	/**
	 * Only stores the flag and switches the record button between its recording colours and its
	 * idle colours; it never starts or stops the recorder.
	 */
	private void setRecording(boolean recording) {
		this.recording = recording;
		if (recording) {
			txtRecordAudio.setTextColor(ProgramAccess.getColor(R.color.lrp_white));
			ImageLoaderHelper.setResourceImage(imgRecordAudio, R.drawable.ic_chat_hold_to_record_white);
			btnRecordAudio.setBackgroundResource(R.drawable.btn_chat_red);
		} else {
			txtRecordAudio.setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
			ImageLoaderHelper.setResourceImage(imgRecordAudio, R.drawable.ic_chat_hold_to_record_red);
			btnRecordAudio.setBackgroundResource(R.drawable.btn_chat_white);
		}
	}
	
	@Override
	public void onDetach() {
		
	}
	
	/**
	 * Order on deactivation: any shown recording is reset first, then the keyboard is hidden, then
	 * the current text is saved as the draft.
	 */
	@Override
	public void onDeactivate() {
		cancelRecording();
		restoreFocus();
		saveDraft();
	}
	
	/**
	 * The draft is keyed by the chat label and saved only when the chat is ready and the label is
	 * non-empty. Empty text is saved too, and preference errors are logged rather than thrown.
	 */
	private void saveDraft()  {
		if (userInfo.isReady()) {
			String key = userInfo.getLabel();
			if (!StringUtils.isEmpty(key)) {
				try {
					getProfile().getPreferences().setChatText(key, editText.getText().toString());
				} catch (Exception e) {
					AppLogger.logError(e);
				}
			}
		}
	}
	
	@Override
	public boolean handleBackPressed() {
		super.handleBackPressed();
		boolean handled = cancelRecording();
		if (!handled && mode == AudioInputMode.TEXT) {
			btnSwitchInput.performClick();
			handled = true;
		}
		return handled;
	}

	private boolean cancelRecording() {
		// Acts only when the recorder exists and its HUD is shown. Returns whether anything was
		// cancelled.
		if (recorder != null && recorder.isShown()) {
			recorder.reset();
			ticker.dispatch(0);
			setRecording(false);
			btnRecordAudio.setEnabled(true);
			btnSwitchInput.setEnabled(true);
			getHost().onHide();
			return true;
		}
		return false;
	}

	/**
	 * Opens the translation popup for the given item, or for the typed text when translation is
	 * null. It returns early when the action is blocked, a popup is already open, there is no
	 * current activity, or the connection state equals 2. In that last case it shows the
	 * connect-error alert instead.
	 */
	private void showTranslate(TranslationItem translation) {
		if (ProgramAccess.getInstance().isActionBlocked(true))
			return;
		Activity ctx = ProgramAccess.getInstance().getCurrentActivity();
		if (popupShowing || ctx == null)
			return;
		if (getProfile().getConnectionManager().getConnection().getState() == 2) {
			showConnectError();
			return;
		}
		// popupShowing is set before the dialog exists and is cleared only by the dismiss
		// listener, so repeated taps cannot stack popups.
		popupShowing = true;
		restoreFocus();
		// The one-time event is logged the first time the hint flag is unset, and the flag is
		// stored. The regular event below is logged on every opening.
		if (!AppConfig.getInstance().getPreferences().isTranslateAudioHintShown()) {
			AppConfig.getInstance().getPreferences().setTranslateAudioHintShown(true);
			Map<String, String> dimensions = new HashMap<String, String>();
			dimensions.put("Action", "Show translate text audio once");
			Analytics.logEventWithParams("Action Chat", dimensions);
		}
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("Action", "Show translate text audio");
		Analytics.logEventWithParams("Action Chat", dimensions);
		TranslateSpeakController translator = getTranslator();
		if (translation == null)
			translator.showTextResult(editText.getText().toString(), "", userInfo.getSettings().getLanguageCode());
		else
			translator.showTranslationItem(translation);
		
		dialogView = new DialogView(getContext());
		dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogView.setContent(translator.getView());
		dialogView.setColorScheme(DialogView.ColorScheme.Transparent);
		dialog = DialogHelper.showDialogView((Context) ctx, dialogView);
		// On dismiss the translator is reset and the dialog fields are cleared, so the next
		// showTranslate builds a fresh DialogView.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getTranslator().reset();
				popupShowing = false;
				AudioInputController.this.dialog = null;
				if (dialogView != null) {
					dialogView.release();
					dialogView = null;
				}
			}
		});
	}

	@Override
	public void onPopupResult(boolean success) {
		// A successful popup result with a translation dialog open closes the dialog and shows the
		// connect-error alert.
		if (success && dialog != null) {
			dialog.dismiss();
			showConnectError();
		}
	}

	private void showConnectError() {
		Activity activity = ProgramAccess.getInstance().getCurrentActivity();
		if (activity != null)
			DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.information), ProgramAccess.getString(R.string.report_cant_connect_to_server_try_again),
					ProgramAccess.getString(R.string.ok), null, null, null, null, null);
	}

	@Override
	public void onShown(boolean forward, Object data) {
		// The draft is loaded before the mode views update, so the translate button state reflects
		// the loaded text. A TranslationItem passed as data opens the popup right away.
		loadDraft();
		updateModeViews();
		if (listener != null)
			listener.onAudioModeShown(rootView, btnRecordAudio, btnSwitchInput);
		
		if (data != null && data instanceof TranslationItem)
			showTranslate((TranslationItem) data);
	}

	/**
	 * The saved draft is applied only when it is non-empty. Smile tags in it are turned into spans
	 * before the text is set, so an empty saved draft leaves the current text unchanged.
	 */
	private void loadDraft() {
		if (userInfo.isReady()) {
			String key = userInfo.getLabel();
			if (!StringUtils.isEmpty(key)) {
				String draft = getProfile().getPreferences().getChatText(key);
				if (!StringUtils.isEmpty(draft)) {
					SpannableStringBuilder text = new SpannableStringBuilder(draft);
					SpanFormatter.applySpans(text, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
					editText.setText(text);
				}
			}
		}
	}

}
