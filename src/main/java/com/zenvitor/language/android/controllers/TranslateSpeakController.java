/*
 * Runs a translate-and-speak panel: it shows an input text with its translation and optional
 * transcription, lets the user pick source and target languages from a dialog, plays spoken audio
 * of the translation, and records voice messages with a hold-to-record button. A translation
 * starts from showTextResult, from a language pick or from the repeat button; each of these calls
 * startTranslation, whose TranslationManager callback lands in showTranslationResult. A saved
 * result can also be redrawn without any request through showTranslationItem. Speech starts at the
 * speak button, passes through onSpeechResult and requestSpeech, and ends in playAudioFile, which
 * drives the pulsing speak animation. getView must run before any other method, because it creates
 * every view field; the Boolean tag on outputText, which marks whether the output is a real
 * translation, is shared by updateSpeakButton, the send path and the language flows.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.audio.AudioPlayer;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.ThrottledDispatcher;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.cache.DataCache;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.ExtendedMessage;
import com.zenvitor.language.android.help_classes.services.ConnectionInfo;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.translate.SimpleTranslationResult;
import com.zenvitor.language.android.servers.translate.TranslateResult;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationResult;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TranslateSpeakController implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Forwards each value passed to dispatch on to the listener's onHoldTick. Recording start and
	 * every move while recording dispatch 2, while closing, cancelling or resetting a recording
	 * dispatches 0.
	 */
	private final ThrottledDispatcher holdTimer = new ThrottledDispatcher(new ThrottledDispatcher.ValueListener() {
		@Override
		public void onValueChanged(int seconds) {
			// The listener is whatever the constructor received, so every call to it is guarded
			// against null.
			if (listener != null)
				listener.onHoldTick(seconds);
		}
	}, 1000L);

	/**
	 * Used to inflate the layout, build the pickers' dialog views and show toasts.
	 */
	private Context context;
	/**
	 * Supplies the profile session and the shared audio player, which is also cast to MediaRequest
	 * to track which audio request is current.
	 */
	private ConnectionInfo host;
	/**
	 * Only told onHide, just before a language picker opens.
	 */
	private final KeyboardListener hostCallback;
    /**
     * Serves three roles: the recorder's file tag, the key of every sent ExtendedMessage, and the
     * key under which the chosen target language is saved in user settings.
     */
    private String languageKey;
	private TranslateSpeakListener listener;

	/**
	 * Stays null until getView inflates the layout; once set, it marks the panel as built.
	 */
	private View rootView;
	private View changeInputButton;
	private View repeatButton;
	private EditText inputText;
	private EditText outputText;
    private EditText transcriptionText;
	private LinearLayout sourceLanguageLayout;
	private LinearLayout targetLanguageLayout;
	private View progressPanel;
	private ControlSpriteAnimator progressAnimator;
    private ProgressBar speakProgressBar;
	private ImageView speakButton;
	private View recordButton;
	private TextView recordLabel;
	private ImageView recordIcon;
	private HudRootView hudView;
    private View closeButton;

	/**
	 * A null sourceLanguage means auto-detect, and an empty code is sent in that case; a null
	 * targetLanguage is shown as unknown and also sends an empty code.
	 */
	private LanguageInfo sourceLanguage;
	private LanguageInfo targetLanguage;

	/**
	 * Both adapters and both lists are built lazily on first use and then reused for the whole
	 * life of the controller.
	 */
	private AdapterLanguage sourceLanguageAdapter;
	private AdapterLanguage targetLanguageAdapter;

	private SectionalListView sourceLanguageList;
	private SectionalListView targetLanguageList;

	private TranslationManager translator;
	private VoiceRecordHud speechRecorder;
	/**
	 * allLanguageItems is built once. sourceLanguageItems is a separate copy of it with an
	 * auto-detect entry at index 0, so only the source picker offers auto-detect.
	 */
	private List<LanguageItem> allLanguageItems;
	private List<LanguageItem> sourceLanguageItems;

    /**
     * Hold the codes sent by the latest startTranslation. showTranslationResult drops any result
     * that arrives while the current selection differs from them.
     */
    private String lastSourceCode;
    private String lastTargetCode;

	/**
	 * Non-null only while a picker dialog is open; showLanguagePicker refuses to open a second
	 * one.
	 */
	private DialogHolder languageDialog;
	private DialogView languageDialogView;

	// recorder
	private boolean isRecording;
	/**
	 * isRecordPending becomes true only after the audio permission callback grants access, so
	 * move, cancel and up events are ignored until recording has really been armed.
	 */
	private boolean isRecordPending;
	/**
	 * Zero means the value has not been computed yet; getTouchSlop fills it on first use.
	 */
	private float touchSlop;

	private ProfileSession getProfile() {
		return host.getProfile();
	}

	/**
	 * Creates the recording HUD on first use. It writes into the profile's audio directory and is
	 * tagged with languageKey. Its callbacks re-enable the record button and refresh the speak
	 * button whenever a recording ends by send, close or cancel.
	 */
	private VoiceRecordHud getSpeechRecorder() {
		if (speechRecorder == null) {
			speechRecorder = new VoiceRecordHud(host.getProfile(), hudView, ProgramAccess.getApplicationContext(), new VoiceRecordHud.HudCallback() {
				@Override
				public View getAnchorView() {
					// Null is returned, so no anchor view is supplied to the HUD.
					return null;
				}
				
				@Override
				public void onTimeout() {
					// Ends a hold that ran out of time the same way a release inside the button
					// with a ready recording does: visuals reset, recording stopped, event code 2
					// reported. The record button stays disabled until onSend, onClosed or
					// onCancel re-enables it.
					if (isRecording) {
						setRecording(false);
						getSpeechRecorder().stopRecording();
						Insets touchReport = new Insets();
						touchReport.top = 2;
						recordButton.setEnabled(false);
						getSpeechRecorder().onRecorderEvent(touchReport);
					}

				}

				@Override
				public void onSend(String key, int duration, String text, String translation) {
					// Runs when the HUD delivers a finished recording. The record button comes
					// back and the speak button is refreshed before the message is handed to the
					// listener.
					recordButton.setEnabled(true);
					updateSpeakButton();

					// The outputText tag is true only after a successful translation. In that case
					// the message carries the translation as its label and the transcription as
					// its caption; otherwise both are left empty.
					if ((Boolean) outputText.getTag()) {
						if (listener != null)
							listener.onSendRecord(new ExtendedMessage(languageKey, inputText.getText().toString())
									.setLabel(outputText.getText().toString())
									.setCaption(transcriptionText.getText().toString())
									.setHint(sourceLanguage != null ? sourceLanguage.getShortName() : "")
									.setTagline(targetLanguage != null ? targetLanguage.getShortName() : "")
									.setPayload(languageKey, key, duration)
									.setIconUrl(targetLanguage != null ? targetLanguage.getIconUrl() : null)
									.setIconUrl2x(targetLanguage != null ? targetLanguage.getIconUrl2x() : null));
					} else {
						if (listener != null) {
							// The analytics event is logged only on this path, where no valid
							// translation is attached.
							Map<String, String> params = new HashMap<String, String>();
							params.put("Action", "Send Record");
							Analytics.logEventWithParams("Action Translate Text Audio", params);

							listener.onSendRecord(new ExtendedMessage(languageKey, inputText.getText().toString())
									.setLabel("")
									.setCaption("")
									.setHint(sourceLanguage != null ? sourceLanguage.getShortName() : "")
									.setTagline(targetLanguage != null ? targetLanguage.getShortName() : "")
									.setPayload(languageKey, key, duration)
									.setIconUrl(targetLanguage != null ? targetLanguage.getIconUrl() : null)
									.setIconUrl2x(targetLanguage != null ? targetLanguage.getIconUrl2x() : null));
						}
					}
				}

				@Override
				public void onClosed() {
					// Dispatching 0 resets the hold counter seen by the listener, then the idle
					// record visuals and the speak button state are restored.
					holdTimer.dispatch(0);
					setRecording(false);
					recordButton.setEnabled(true);
					updateSpeakButton();
				}

				@Override
				public void onCancel() {
					// Unlike onClosed, cancel neither resets the hold counter nor changes the
					// recording flag; it only restores the buttons.
					recordButton.setEnabled(true);
					updateSpeakButton();
				}
			}, host.getProfile().getStorage().getAudioDirectory(), false, true, true, false, null);
			speechRecorder.setFileTag(languageKey);
			speechRecorder.setMode(1);
		}
		return speechRecorder;
	}

	private float getTouchSlop() {
		// Uses ten percent of the screen size reported by AppInfo. For example, a reported size of
		// 1080 gives a slop of 108, so a finger up to 108 beyond any edge of the record button
		// still counts as inside.
		if (touchSlop == 0)
			touchSlop = AppInfo.DeviceInfo.getScreenSize() * 0.1f;
		return touchSlop;	
	}

	private TranslationManager getTranslator() {
		// Builds the translator once, as a subclass that runs the base callback first and then
		// updates this panel. Both text translation and speech requests go through this single
		// instance.
		if (translator == null) {
			translator = new TranslationManager(host.getProfile()) {

				@Override
				public void onTranslated(String text, String sourceCode, String targetCode, TranslationResult res) {
					super.onTranslated(text, sourceCode, targetCode, res);

					// Every text translation result, success or failure, ends up in
					// showTranslationResult.
					showTranslationResult(res);
				}

				@Override
				public void onSpeechResult(String sourceCode, String targetCode, TranslateResult data) {
					super.onSpeechResult(sourceCode, targetCode, data);

					// A text result still needs audio, so it is downloaded through requestSpeech.
					// A file result is played at once. Any other result just returns the buttons
					// to idle.
					if (data.isText()) {
                        try {
                            requestSpeech(data.text, sourceCode, targetCode, new ResultHandler() {

                                @Override
                                public void onResult(DownloadItem item) {
                                    super.onResult(item);

                                    // The spinner is replaced by the speak button again before
                                    // deciding whether to play.
                                    speakProgressBar.setVisibility(View.GONE);
                                    speakButton.setVisibility(View.VISIBLE);

                                    // If the panel is no longer visible, the audio is not played.
                                    if (!rootView.isShown())
                                        showIdleState();
                                    else {
                                        // Plays only when the player's current request is still an
                                        // audio-translate request for exactly the current output
                                        // text. A download that finishes after the user changed
                                        // the text, or after another kind of media request
                                        // replaced this one, is then skipped.
                                        MediaRequest request = (MediaRequest) host.getPlayer();
                                        if (request.kind != MediaRequest.MediaType.AUDIO_TRANSLATE)
                                            return;

                                        if (!StringUtils.isEmpty(request.query) && request.query.compareTo(outputText.getText().toString()) == 0)
                                            playAudioFile(item.getFile());
                                    }
                                }
                            });
                        } catch (Exception e) {
							// Any exception while building or queuing the download returns the
							// buttons to idle, so the spinner does not remain.
							showIdleState();
                            AppLogger.logThrowable(e);
                        }
					}

					else if (data.isFile())
						playAudioFile(data.getFile());
					else
						showIdleState();
				}
			};
		}
		return translator;
	}

	/**
	 * Applies a text translation to the views. It first checks that the language selection still
	 * matches the codes recorded by startTranslation. For example, if translation ran with target
	 * de and targetLanguage now reads fr without a new startTranslation, the result is discarded
	 * and the progress panel stays up.
	 */
	private void showTranslationResult(TranslationResult res) {
        String curSourceCode = sourceLanguage != null ? sourceLanguage.getShortName() : "";
        String curTargetCode = targetLanguage != null ? targetLanguage.getShortName() : "";

        if (lastSourceCode != null && lastSourceCode.compareTo(curSourceCode) != 0)
            return;

        if (lastTargetCode != null && lastTargetCode.compareTo(curTargetCode) != 0)
            return;

		// Undoes the italic, centred failure style a previous failure may have left, before either
		// branch runs.
		changeInputButton.setEnabled(true);
		outputText.setTypeface(outputText.getTypeface(), Typeface.NORMAL);
		outputText.setGravity(Gravity.TOP);

		// A missing result or empty text takes the failure branch below.
		if (res != null && !StringUtils.isEmpty(res.getText())) {
			recordButton.setEnabled(true);
			repeatButton.setVisibility(View.GONE);

			SpannableStringBuilder outText = new SpannableStringBuilder(res.getText());
			// Smile tags in the text are turned into spans before display; the transcription gets
			// the same treatment.
			SpanFormatter.applySpans(outText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
			outputText.setText(outText);
			// Marks the output as a valid translation. updateSpeakButton and the HUD's onSend read
			// this tag.
			outputText.setTag(true);

	        // source language
			if (sourceLanguage == null && !StringUtils.isEmpty(res.getSource())) {
				sourceLanguage = getProfile().getLanguageRepository().getLanguage(res.getSource());
				showLanguageValue(sourceLanguageLayout, sourceLanguage != null ? sourceLanguage.getShortName() : "", ProgramAccess.getString(R.string.autodetect), getSourceAdapter());
			}

			// transcription
			if (!StringUtils.isEmpty(res.getTranslit())) {
				// A taller minimum is used when a transcription appears below the text. Both the
				// View and the TextView minimum setters are called, so neither leaves a smaller
				// floor in place.
				int minHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text_with_transcription);
				outputText.setMinimumHeight(minHeight);
				outputText.setMinHeight(minHeight);

				SpannableStringBuilder outTrans = new SpannableStringBuilder(res.getTranslit());
				SpanFormatter.applySpans(outTrans, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
				transcriptionText.setText(outTrans);
				transcriptionText.setVisibility(View.VISIBLE);
			} else {
				int minHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
				outputText.setMinimumHeight(minHeight);
				outputText.setMinHeight(minHeight);

				transcriptionText.setText("");
				transcriptionText.setVisibility(View.GONE);
			}

		} else {
			// On failure, recording is blocked, the tag is cleared and the failure string is shown
			// in italics with the repeat button. onInputTextChanged and showTranslationItem
			// recognise that exact string as a failure.
			recordButton.setEnabled(false);
			outputText.setTag(false);
			outputText.setTypeface(outputText.getTypeface(), Typeface.ITALIC);
			outputText.setGravity(Gravity.CENTER_HORIZONTAL);
			outputText.setText(ProgramAccess.getString(R.string.report_sending_failed));

			int minHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
			outputText.setMinimumHeight(minHeight);
			outputText.setMinHeight(minHeight);
			transcriptionText.setText("");
			transcriptionText.setVisibility(View.GONE);
			transcriptionText.setText("");
			transcriptionText.setVisibility(View.GONE);

			repeatButton.setVisibility(View.VISIBLE);
		}

		// Both branches end here; only the stale-result return above skips hiding the progress
		// panel.
		hideProgress();
		updateSpeakButton();	 
	}

	/**
	 * Restores the record button and swaps the speak spinner back for the button, without touching
	 * the output.
	 */
	private void showIdleState() {
		recordButton.setEnabled(true);
		speakProgressBar.setVisibility(View.GONE);
		speakButton.setVisibility(View.VISIBLE);
	}

	private void playAudioFile(File file) {
		// A null or missing file is silently ignored. The playback callbacks start and stop the
		// speak animation, so that animation runs only while audio actually plays.
		if (file != null && file.exists())
			host.getPlayer().play(file.getAbsolutePath(), new AudioPlayer.PlaybackCallback() {
				@Override
				public void onPlaybackStarted(int duration) {
					startSpeakAnimation();
				}

				@Override
				public void onPlaybackStopped(int secondPlayed) {
					stopSpeakAnimation();
				}
			}, null);
	}

	private void requestSpeech(String text, String sourceCode, String targetCode, ResultHandler callback) {
		// The text is first passed through the profile's converter. The speech URL is built from
		// the converted text and both language codes, then queued as a download on the media
		// cache, with the caller's handler receiving the downloaded item.
		String translitText = getProfile().getTextTools().getConverter(false).convert(text);

		getProfile().getMediaCache().getRequestQueue().request(new DownloadItem(

			host.getProfile().getSpeechUrlBuilder().build(host.getProfile(), translitText, sourceCode, targetCode)
			), callback);
	}

    /**
     * Redraws a saved translation without any network call. The item's languages are resolved
     * against what the profile currently allows before the language panels are drawn.
     */
    void showTranslationItem(TranslationItem item) {
        speakProgressBar.setVisibility(View.GONE);
        speakButton.setVisibility(View.VISIBLE);
        changeInputButton.setEnabled(true);
        outputText.setTag(false);

        resolveLanguages(item.getSourceLanguage(), item.getTargetLanguage());

        SpannableStringBuilder inText = new SpannableStringBuilder(item.getInputText());
        SpanFormatter.applySpans(inText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
        inputText.setText(inText);

        // A saved item counts as failed when its output is empty or equals the failure string.
        // That string is what the change-input button stores after a failed translation.
        if (StringUtils.isEmpty(item.getOutputText()) || item.getOutputText().equals(ProgramAccess.getString(R.string.report_sending_failed))) {
            recordButton.setEnabled(false);
            outputText.setTag(false);
            outputText.setTypeface(outputText.getTypeface(), Typeface.ITALIC);
            outputText.setGravity(Gravity.CENTER_HORIZONTAL);
            outputText.setText(ProgramAccess.getString(R.string.report_sending_failed));
            repeatButton.setVisibility(View.VISIBLE);

            int minHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
            outputText.setMinimumHeight(minHeight);
            outputText.setMinHeight(minHeight);
            transcriptionText.setText("");
            transcriptionText.setVisibility(View.GONE);
            transcriptionText.setText("");
            transcriptionText.setVisibility(View.GONE);
        } else {
            repeatButton.setVisibility(View.GONE);
            recordButton.setEnabled(true);

            SpannableStringBuilder outText = new SpannableStringBuilder(item.getOutputText());
            SpanFormatter.applySpans(outText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
            outputText.setText(outText);
            outputText.setTag(true);

            // transcription
            if (!StringUtils.isEmpty(item.getTranscription())) {
                int minHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text_with_transcription);
                outputText.setMinimumHeight(minHeight);
                outputText.setMinHeight(minHeight);

                SpannableStringBuilder outTrans = new SpannableStringBuilder(item.getTranscription());
                SpanFormatter.applySpans(outTrans, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                transcriptionText.setText(outTrans);
                transcriptionText.setVisibility(View.VISIBLE);
            } else {
                int minHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
                outputText.setMinimumHeight(minHeight);
                outputText.setMinHeight(minHeight);
                transcriptionText.setText("");
                transcriptionText.setVisibility(View.GONE);
            }
        }

        // Drawn after resolveLanguages, so the panels show the languages that survived resolution:
        // auto-detect for a null source and unknown for a null target.
        showLanguageValue(sourceLanguageLayout, sourceLanguage != null ? sourceLanguage.getShortName() : "", ProgramAccess.getString(R.string.autodetect), getSourceAdapter());
        showLanguageValue(targetLanguageLayout, targetLanguage != null ? targetLanguage.getShortName() : "", ProgramAccess.getString(R.string.unknown), getTargetAdapter());

        updateSpeakButton();
    }

    /**
     * Public entry point for a new text. It resolves languages, shows the text with its smile
     * spans and an empty output in the normal style, then starts a translation.
     */
    public void showTextResult(String text, String srcLanguage, String trgLanguage) {
        changeInputButton.setEnabled(true);
        speakProgressBar.setVisibility(View.GONE);
        speakButton.setVisibility(View.VISIBLE);
        outputText.setTag(false);

        // source and Target Language
        resolveLanguages(srcLanguage, trgLanguage);

        SpannableStringBuilder inText = new SpannableStringBuilder(text);
        SpanFormatter.applySpans(inText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
        inputText.setText(inText);
        // The output is cleared before translating; the change to an empty text makes the output
        // watcher disable the speak button.
        outputText.setText("");


        outputText.setGravity(Gravity.TOP);
        outputText.setTypeface(outputText.getTypeface(), Typeface.NORMAL);

        // source/Target Language
        showLanguageValue(sourceLanguageLayout, sourceLanguage != null ? sourceLanguage.getShortName() : "", ProgramAccess.getString(R.string.autodetect), getSourceAdapter());
        showLanguageValue(targetLanguageLayout, targetLanguage != null ? targetLanguage.getShortName() : "", ProgramAccess.getString(R.string.unknown), getTargetAdapter());

        startTranslation();
    }

    /**
     * Chooses the languages for a text. The source comes from the given code but becomes null
     * (auto-detect) if the profile no longer enables it. For the target, a saved per-key choice
     * that is still enabled wins; otherwise the given code is used and saved when enabled, and the
     * target becomes null when it is not. targetLanguage is not cleared first, so when no saved
     * code exists the previous target is kept and the given code is not consulted.
     */
    private void resolveLanguages(String srcLanguage, String trgLanguage){
        DataRepository cacheLanguages = getProfile().getLanguageRepository();
        sourceLanguage = cacheLanguages.getLanguage(srcLanguage);
        if (sourceLanguage != null) {
            if (!LanguageHelper.isEnabledFor(sourceLanguage.getShortName(), getProfile()))
                sourceLanguage = null; // not translatable if source language is not avaiable any more for profile
        }

        // try to recreate last selected target language from a string
        String lastUsedCode = AppConfig.getInstance().getUserSettings().getTranslateLanguage(languageKey);
        // For example, a saved es that is still enabled becomes the target even when the item says
        // de.
        if (lastUsedCode != null && LanguageHelper.isEnabledFor(lastUsedCode, getProfile()))
            targetLanguage = cacheLanguages.getLanguage(lastUsedCode);

        // try to recreate of item
        if (targetLanguage == null) {
            targetLanguage = cacheLanguages.getLanguage(trgLanguage);
            if (targetLanguage != null && LanguageHelper.isEnabledFor(targetLanguage.getShortName(), getProfile()))
                AppConfig.getInstance().getUserSettings().setTranslateLanguage(languageKey, targetLanguage.getShortName());
            else
                targetLanguage = null; // disable translation if target language is not available any more for profile
        }
    }

	/**
	 * Does nothing while the feature flag is off; in that case even the last codes stay unchanged.
	 */
	private void startTranslation() {
		if (FeatureFlags.isEnabled() == false)
			return;

		final String srcLang = sourceLanguage != null? sourceLanguage.getShortName() : "";
		final String destLang = targetLanguage != null ? targetLanguage.getShortName() : "";
        // Recorded before the request goes out, so showTranslationResult can drop a result if the
        // selection changes in a way that does not start a new translation.
        lastSourceCode = srcLang;
        lastTargetCode = destLang;

		// stop animation in case it's playing
		host.getPlayer().stop();
		stopSpeakAnimation();

		// Every action that depends on the output is disabled until showTranslationResult
		// re-enables it.
		repeatButton.setVisibility(View.GONE);
		changeInputButton.setEnabled(false);
		speakButton.setEnabled(false);
		recordButton.setEnabled(false);
		outputText.setText("");
		transcriptionText.setText("");
		showProgress();

		Map<String, String> params = new HashMap<String, String>();
		// Empty codes are logged as Auto Detect and Unknown.
		params.put("From", TextUtils.isEmpty(srcLang)? "Auto Detect" : srcLang);
		params.put("To", TextUtils.isEmpty(destLang)? "Unknown" : destLang);
		Analytics.logEventWithParams("Action Translate", params);

		// Input made only of smile tags and spaces is not sent to the translator; it is shown as
		// its own translation. The check uses trimmed text, while the untrimmed text is what gets
		// shown or sent.
		if (isEmojiOnly(inputText.getText().toString().trim()))
			showTranslationResult(new SimpleTranslationResult(inputText.getText().toString(), null, null, 0));
		else
			getTranslator().translate(inputText.getText().toString(), srcLang, destLang);
	}

	/**
	 * Enables the speak button only for a valid translation of input that is not emoji-only.
	 * Expects the outputText tag to have been set to a Boolean. With a valid translation whose
	 * target has no speech, the button stays enabled but gray, so a tap shows the
	 * audio-not-available toast from onClick.
	 */
	private void updateSpeakButton() {
		if (!isEmojiOnly(inputText.getText().toString().trim()))
			if ((Boolean) outputText.getTag()) {
				if (targetLanguage != null && targetLanguage.getData().isSpeechAvailable()) {
					speakButton.setEnabled(true);
					ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_playback);
				} else {
					speakButton.setEnabled(true);
					ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_playback_gray);
				}
			} else {
				speakButton.setEnabled(false);
				ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_playback_gray);
			}
		else{
			speakButton.setEnabled(false);
			ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_playback_gray);
		}
	}

    /**
     * Replaces the panel's content with the adapter's view for the code. When the adapter yields
     * no view, a plain label showing defValue is inflated instead; callers pass auto-detect or
     * unknown as that value.
     */
    private void showLanguageValue(LinearLayout pnlValue, String languageShortName, String defValue, AdapterLanguage adapter) {
        View langView = adapter.createViewForCode(languageShortName, false);
        if (langView != null) {
            pnlValue.removeAllViews();
            pnlValue.addView(langView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            TextView lbl = (TextView) LayoutInflater.from(rootView.getContext()).inflate(R.layout.control_settings_txtvalue, null);
            pnlValue.removeAllViews();
            pnlValue.addView(lbl, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            lbl.setText(defValue);
        }
    }

	/**
	 * Only stores its arguments; no view exists until getView is called.
	 */
	public TranslateSpeakController(Context context, String fileTag, ConnectionInfo host, TranslateSpeakListener listener, final KeyboardListener hostCallback) {
		this.context = context;
		this.host = host;
		this.listener = listener;
		this.hostCallback = hostCallback;
		this.languageKey = fileTag;
	}

	public View getView() {
		// rootView is assigned before bindViews runs, so the getView calls inside bindViews return
		// it instead of inflating again.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_translate_speak, null);
			bindViews();
			setupListeners();
			// Applies the idle, non-recording look to the record button.
			setRecording(false);
		}
		return rootView;
	}

	private void bindViews() {
        changeInputButton = getView().findViewById(R.id.btnChangeInput);
        repeatButton = getView().findViewById(R.id.btnRepeat);
        closeButton = getView().findViewById(R.id.btnClose);
        sourceLanguageLayout = (LinearLayout) getView().findViewById(R.id.pnlTopValue);
        targetLanguageLayout = (LinearLayout) getView().findViewById(R.id.pnlBottomValue);
		inputText = (EditText) getView().findViewById(R.id.txtInText);
		outputText = (EditText) getView().findViewById(R.id.txtOutText);
		transcriptionText = (EditText) getView().findViewById(R.id.txtOutTranscription);
		progressPanel = getView().findViewById(R.id.pnlProgress);
		progressAnimator = (ControlSpriteAnimator) getView().findViewById(R.id.progress);
		speakButton = (ImageView) getView().findViewById(R.id.btnListenSpeak);
		recordButton = getView().findViewById(R.id.btnRecordAudio);
		recordLabel = (TextView) getView().findViewById(R.id.txtRecordAudio);
		recordIcon = (ImageView) getView().findViewById(R.id.imgRecordAudio);
        hudView = (HudRootView) getView().findViewById(R.id.viewHud);
        speakProgressBar = (ProgressBar) getView().findViewById(R.id.progressSpeak);
        // The speak spinner is tinted once, when the views are bound.
        ProgressTinter.tintProgress(speakProgressBar);
	}

	private void setupListeners() {
        closeButton.setOnClickListener(this);
		changeInputButton.setOnClickListener(this);
		speakButton.setOnClickListener(this);
		// The record button takes raw touch events instead of clicks, because recording lasts for
		// as long as the finger is held down.
		recordButton.setOnTouchListener(this);
		sourceLanguageLayout.setOnClickListener(this);
		targetLanguageLayout.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        repeatButton.setVisibility(View.GONE);

        // The input text is shown here but cannot be edited in this panel; new input arrives
        // through showTextResult or the change-input flow.
        inputText.setEnabled(false);

		progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		// The animator is started and then stopped by hideProgress at the end of this method, so
		// the panel begins idle.
		progressAnimator.start();

        // Watches the output field, not the input field; every change to the output text
        // re-evaluates the speak button.
        outputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }
            @Override
            public void afterTextChanged(Editable s) {
                onInputTextChanged();
            }
        });

		hideProgress();
	}

    private void onInputTextChanged(){
        // An empty output or the failure string always disables and greys the speak button; any
        // other text defers to updateSpeakButton.
        String text = outputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            speakButton.setEnabled(false);
            ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_playback_gray);
        }
        else{
            if (text.compareTo(ProgramAccess.getString(R.string.report_sending_failed)) == 0) {
                speakButton.setEnabled(false);
                ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_playback_gray);
            }
            else{
                updateSpeakButton();
            }
        }
    }

	private void showProgress() {
		progressPanel.setVisibility(View.VISIBLE);
		progressAnimator.start();
	}

	private void hideProgress() {
		progressPanel.setVisibility(View.GONE);
		progressAnimator.stop();
	}

	/**
	 * Opens a cancellable dialog holding the given list. It is skipped when a picker is already
	 * open or no activity is current. The list is reused between openings, so it is detached from
	 * its old parent first. Its adapter is attached only once the container reports it is shown,
	 * so the first opening shows loading until then and later openings hide loading at once.
	 */
	private void showLanguagePicker(final SectionalListView list, final SectionalListView.SectionalListAdapter adapter) {
		if (languageDialog != null)
			return;

		Activity act = ProgramAccess.getProgramController().getCurrentActivity();
		if (act == null)
			return;

		if (hostCallback != null)
			hostCallback.onHide();

		ViewUtils.removeFromParent(list);

		ContainerShownWaiter listContainer = new ContainerShownWaiter(context) {
			@Override
			protected void onShown() {
				if (list.getAdapter() == null)
					list.setAdapter(adapter);
			}
		};
		if (list.getAdapter() != null)
			listContainer.hideLoading();
		listContainer.setView(list);
		listContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		languageDialogView = new DialogView(context);
		languageDialogView.setContent(listContainer);
		languageDialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
		languageDialogView.setTitle(context.getResources().getString(R.string.choose_language));

		languageDialog = DialogHelper.showDialogView((Context) act, languageDialogView);
		// Dismissal releases the dialog view and clears both fields, which lets the next
		// showLanguagePicker call through.
		languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (languageDialogView != null)
					languageDialogView.release();
				languageDialogView = null;
				languageDialog = null;
			}
		});
	}

	/**
	 * A pick sets the source language, redraws its panel, closes the dialog and retranslates.
	 * Unlike a target pick, it is not saved in user settings.
	 */
	private SectionalListView getSourceLanguageList() {
		if (sourceLanguageList == null) {
			sourceLanguageList = new SectionalListView(ProgramAccess.getProgramController());
			sourceLanguageList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			sourceLanguageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			sourceLanguageList.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {

				@Override
				public void onItemClicked(Adapter adapter, View view, int position, long id) {
					LanguageItem item = getSourceAdapter().getItemAt(position);
					sourceLanguage = item.getWebEntity();
					String code = sourceLanguage != null ? sourceLanguage.getShortName() : "";
					showLanguageValue(sourceLanguageLayout, code, ProgramAccess.getString(R.string.autodetect), getSourceAdapter());

					if (languageDialog != null)
						languageDialog.dismiss();

					startTranslation();
				}
			});
		}
		return sourceLanguageList;
	}

	/**
	 * A pick sets the target, saves its code under languageKey so resolveLanguages restores it
	 * next time, redraws the panel, closes the dialog and retranslates.
	 */
	private SectionalListView getTargetLanguageList() {
		if (targetLanguageList == null) {
			targetLanguageList = new SectionalListView(ProgramAccess.getProgramController());
			targetLanguageList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			targetLanguageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			targetLanguageList.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {

				@Override
				public void onItemClicked(Adapter adapter, View view, int position, long id) {
					LanguageItem item = getTargetAdapter().getItemAt(position);
					targetLanguage = item.getWebEntity();
					String code = targetLanguage != null ? targetLanguage.getShortName() : "";
					AppConfig.getInstance().getUserSettings().setTranslateLanguage(languageKey, code);
					showLanguageValue(targetLanguageLayout, code, ProgramAccess.getString(R.string.unknown), getTargetAdapter());

					if (languageDialog != null)
						languageDialog.dismiss();

					startTranslation();
				}
			});
		}
		return targetLanguageList;
	}

    /**
     * Stops playback, closes an open recording HUD and puts the speak button back to rest; the
     * translation shown stays as it is.
     */
    public void reset(){
        host.getPlayer().stop();
        cancelRecording();
        stopSpeakAnimation();
    }

	private List<LanguageItem> getSourceItems() {
		if (sourceLanguageItems == null) {
			// The auto-detect entry is built from a LanguageInfo with empty codes and the
			// translation icon, then placed at index 0 of a copy of the full list.
			String nativeAp = LanguageHelper.resolveLanguage((ProfileContext) getProfile());
			sourceLanguageItems = new ArrayList<>(getAllItems());
			LanguageInfo info = new LanguageInfo(ProgramAccess.getString(R.string.autodetect), "", "");
			LanguageItem iAutodetect = LanguageItem.create(info, false, nativeAp).setFlagResource(R.drawable.ic_chat_translation);
			sourceLanguageItems.add(0, iAutodetect);
		}
		return sourceLanguageItems;
	}
	
	/**
	 * Builds two groups. The first holds the user's primary and secondary languages, with
	 * duplicates removed and sorted for the native language, under the first letter a. The second
	 * holds every catalog language for the native language under b. Each group keeps only
	 * languages that are translatable and enabled, so a user language also appears again in the
	 * second group.
	 */
	private List<LanguageItem> getAllItems() {
		if (allLanguageItems == null) {
			allLanguageItems = new ArrayList<LanguageItem>();
			ProfileSession profile = getProfile();

			List<LocaleRecord> ltMyLanguage = new ArrayList<LocaleRecord>();
			ltMyLanguage.addAll(profile.getUser().getPrimaryLanguages());
			ltMyLanguage.addAll(profile.getUser().getSecondaryLanguages());
			ltMyLanguage = LanguageHelper.removeDuplicates(ltMyLanguage);

			List<LanguageInfo> ltAddedLanguages = new ArrayList<LanguageInfo>();

			for (LocaleRecord locale : ltMyLanguage) {
				LanguageInfo lang = profile.getLanguageRepository().getLanguage(locale.getLocale());
				if (lang != null && lang.getData().isTranslatable() && lang.getData().isEnabled())
					ltAddedLanguages.add(lang);
			}

			String nativeAp = LanguageHelper.resolveLanguage((ProfileContext) profile);
			DataCache.sortLanguages(nativeAp, false, ltAddedLanguages);

			String strYourLanguages = ProgramAccess.getString(R.string.your_languages) + ":";
			String strOtherLanguages = ProgramAccess.getString(R.string.other_languages) + ":";

			for (LanguageInfo lang : ltAddedLanguages) {
				LanguageItem liYou = LanguageItem.create(lang, false, nativeAp).setNativeName(strYourLanguages).setFirstLetter("a").setEnabled(false);
				allLanguageItems.add(liYou);
			}

			for (LanguageInfo lang : profile.getLanguageRepository().getLanguages(nativeAp)) {
				if (lang.getData().isTranslatable() && lang.getData().isEnabled()) {
					LanguageItem liOther = LanguageItem.create(lang, false, nativeAp).setNativeName(strOtherLanguages).setFirstLetter("b").setEnabled(false);
					allLanguageItems.add(liOther);
				}
			}
		}
		return allLanguageItems;
	}

	/**
	 * The source adapter lists the auto-detect entry plus all items; the target adapter lists all
	 * items without it.
	 */
	public AdapterLanguage getSourceAdapter() {
		if (sourceLanguageAdapter == null) {
			sourceLanguageAdapter = new AdapterLanguage(context, getProfile().getLanguageRepository(), R.layout.control_icontext, getSourceItems()).
                    setOverrides(true, true, true);
		}
		return sourceLanguageAdapter;
	}

	public AdapterLanguage getTargetAdapter() {
		if (targetLanguageAdapter == null) {
			targetLanguageAdapter = new AdapterLanguage(context, getProfile().getLanguageRepository(), R.layout.control_icontext, getAllItems()).setOverrides(true, true, true);
		}
		return targetLanguageAdapter;
	}

	@Override
	public void onClick(View v) {
		// The speak button toggles. While audio is active, a tap stops it. Otherwise a tap
		// requests speech only if the target supports it, and shows a toast if not.
		if (speakButton.getId() == v.getId()) {
			if (isSpeakActive) {
                host.getPlayer().stop();
				stopSpeakAnimation();
			}
			else {
				if (targetLanguage != null && targetLanguage.getData().isSpeechAvailable()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("To", targetLanguage.getShortName());
					Analytics.logEventWithParams("Action Speak Text", params);

					recordButton.setEnabled(false);
					speakProgressBar.setVisibility(View.VISIBLE);
					speakButton.setVisibility(View.GONE);

                    // Records the kind and the exact output text on the shared player before
                    // requesting. onSpeechResult compares against these values and skips audio
                    // that no longer matches.
                    MediaRequest request = (MediaRequest) host.getPlayer();
                    request.reset();
                    request.kind = MediaRequest.MediaType.AUDIO_TRANSLATE;
                    request.query = outputText.getText().toString();

					getTranslator().translate(outputText.getText().toString(), targetLanguage.getShortName());
				} else {
					Toast.makeText(context, ProgramAccess.getString(R.string.audio_not_available_for_this_language), Toast.LENGTH_SHORT).show();
				}
			}

		} else if (sourceLanguageLayout.getId() == v.getId()) {
			showLanguagePicker(getSourceLanguageList(), getSourceAdapter());
		} else if (targetLanguageLayout.getId() == v.getId()) {
			showLanguagePicker(getTargetLanguageList(), getTargetAdapter());
		} else if (changeInputButton.getId() == v.getId()) {
            // Hands the current languages, input, output and transcription to the listener as one
            // item. A failed output is passed as the failure string, which showTranslationItem
            // recognises as failed later.
            if (listener != null) {
                TranslationItem item = new TranslationItem(
                        sourceLanguage != null? sourceLanguage.getShortName() : "",
                        targetLanguage != null ? targetLanguage.getShortName() : "",
                        inputText.getText().toString(),
                        outputText.getText().toString(),
                        transcriptionText.getText().toString()
                );
                listener.onTranslate(item);
            }
		} else if (closeButton.getId() == v.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (repeatButton.getId() == v.getId()) {
            startTranslation();
        }
	}

	/**
	 * True when the message consists only of smile tags and spaces. Two tags and one space give 2
	 * × 7 + 1 = 15, so a 15-character message passes while a 16-character one holds some other
	 * character. A message with no tags, including one made only of spaces, returns false.
	 */
	private boolean isEmojiOnly(String message) {
		int countOfEmojies = SpanFormatter.countMatches(message, SmileSpanFactory.SMILE_TAG_PATTERN);
		if (countOfEmojies > 0) {
			// each smile tag takes 7 characters
			if ((countOfEmojies * 7 + SpanFormatter.countMatches(message, SmileSpanFactory.SPACE_PATTERN)) == message.length()) {
				// this message is about smile(s) and/or space(s), but not about other letters
				if (countOfEmojies > 1)
					return true;
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only the record button's touches are handled; any other view gets false and keeps its
		// default handling.
		if (view.getId() == recordButton.getId()) {
			return handleRecordTouch(view, motionEvent);
		}

		return false;
	}

	/**
	 * Always returns true, so the record button keeps receiving the move, up and cancel events of
	 * a gesture that began on it.
	 */
	private boolean handleRecordTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// The pending flag is cleared on each press, so the events of this gesture count
				// only after the permission callback re-arms it.
				isRecordPending = false;

				ProgramAccess.getProgramController().getAppServices().requestPermission(
					ProgramAccess.getProgramController().getCurrentActivity(),
					PermissionType.RECORD_AUDIO,
					new PermissionCallback() {
						@Override
						public void onPermissionResult(PermissionType permissionType, boolean requestGranted, boolean permissionDenied) {
							// Recording starts only when the audio permission was both requested
							// for this type and granted without a denial.
							if (permissionType != PermissionType.RECORD_AUDIO || !requestGranted || permissionDenied)
								return;

							isRecordPending = true;

							// The pending flag is already set, but recording is not started when
							// the recorder's canCancel returns false.
							if (!getSpeechRecorder().canCancel())
								return;

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Action", "Record");
                            Analytics.logEventWithParams("Action Translate Text Audio", params);

							speakButton.setEnabled(false);
							// The speak button is disabled during recording, and the hold counter
							// and red recording look start before the HUD is told to begin.
							holdTimer.dispatch(2);
							setRecording(true);
							Insets touchReport = new Insets();
							touchReport.top = 0;
							getSpeechRecorder().onRecorderEvent(touchReport); // start recording
						}
					}
				);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
                // Each move re-dispatches 2 and reports whether the finger is inside the button
                // grown by the slop. With a 200-pixel-wide button and a slop of 108, x from −108
                // to 308 counts as inside.
                if (isRecording && isRecordPending) {
                    holdTimer.dispatch(2);
                    Insets touchReport = new Insets();
                    if (motionEvent.getX() >= -getTouchSlop() && motionEvent.getY() >= -getTouchSlop()
                            && motionEvent.getX() <= view.getWidth() + getTouchSlop() && motionEvent.getY() <= view.getHeight() + getTouchSlop()) {
                        touchReport.top = 3;
                        touchReport.right = 0; // pointer within the button bounds
                        getSpeechRecorder().onRecorderEvent(touchReport);
                    } else {
                        touchReport.top = 3;
                        touchReport.right = 1; // pointer outside the button bounds
                        getSpeechRecorder().onRecorderEvent(touchReport);
                    }
                }
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
                // A system-cancelled gesture stops recording without stopping the recorder first
                // and without the send path, so nothing is delivered.
                if (isRecording && isRecordPending) {
                    updateSpeakButton();
                    holdTimer.dispatch(0);
                    setRecording(false);
                    Insets touchReport = new Insets();
                    touchReport.top = 1;
                    getSpeechRecorder().onRecorderEvent(touchReport); // stop recording
                }
				break;
			}
			case MotionEvent.ACTION_UP: {
                if (isRecording && isRecordPending) {
                    setRecording(false);
                    // The recorder is stopped before the release position decides the event code.
                    getSpeechRecorder().stopRecording();
                    Insets touchReport = new Insets();
                    if (motionEvent.getX() >= -getTouchSlop() && motionEvent.getY() >= -getTouchSlop()
                            && motionEvent.getX() <= view.getWidth() + getTouchSlop() && motionEvent.getY() <= view.getHeight() + getTouchSlop()) {
                        // Inside the bounds with a ready recording, code 2 is reported and both
                        // buttons stay disabled until a HUD callback restores them. When the
                        // recording is not ready, code 1 is reported, with a too-short toast only
                        // if some recording exists.
                        if (getSpeechRecorder().isRecordReady()) {
                            touchReport.top = 2;
                            recordButton.setEnabled(false);
                            speakButton.setEnabled(false);
                        } else {
                            updateSpeakButton();
                            if (getSpeechRecorder().hasRecording())
                                Toast.makeText(context, ProgramAccess.getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
                            touchReport.top = 1;
                        }
                    } else {
                        // Releasing outside the enlarged bounds always reports code 1, whatever
                        // was recorded.
                        updateSpeakButton();
                        touchReport.top = 1;
                    }
                    getSpeechRecorder().onRecorderEvent(touchReport);
                }
				break;
			}
		}

		return true;
	}

	/**
	 * Only the flag and the record button's colours, icon and background change here; the recorder
	 * itself is driven separately.
	 */
	private void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
		if (isRecording) {
			recordLabel.setTextColor(ProgramAccess.getColor(R.color.lrp_white));
			ImageLoaderHelper.setResourceImage(recordIcon, R.drawable.ic_chat_hold_to_record_white);
			recordButton.setBackgroundResource(R.drawable.btn_chat_red);
		} else {
			recordLabel.setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
			ImageLoaderHelper.setResourceImage(recordIcon, R.drawable.ic_chat_hold_to_record_red);
			recordButton.setBackgroundResource(R.drawable.btn_bordered_white);
		}
	}

	private boolean cancelRecording() {
		// Acts only when the HUD exists and is shown, and reports whether it cancelled anything,
		// so reset stays harmless when no recording is open.
		if (speechRecorder != null && speechRecorder.isShown()) {
			speechRecorder.reset();
			holdTimer.dispatch(0);
			setRecording(false);
			recordButton.setEnabled(true);
            updateSpeakButton();
			return true;
		}
		return false;
	}

    /**
     * Called when playback starts. The record button is disabled while audio plays, and the
     * isSpeakActive flag is set before the pulse starts, because animateSpeakButton does nothing
     * while it is false.
     */
    private void startSpeakAnimation(){
        recordButton.setEnabled(false);
        speakProgressBar.setVisibility(View.GONE);
        speakButton.setVisibility(View.VISIBLE);
        ImageLoaderHelper.setResourceImage(speakButton, R.drawable.ic_chat_audio_big);
        isSpeakActive = true;
        animateSpeakButton(true);
    }

    /**
     * Called when playback stops and from reset or startTranslation. It re-enables recording,
     * recomputes the speak button's icon and enabled state, then ends the pulse.
     */
    private void stopSpeakAnimation(){
        recordButton.setEnabled(true);
        speakProgressBar.setVisibility(View.GONE);
        speakButton.setVisibility(View.VISIBLE);
        updateSpeakButton();
        clearSpeakAnimation();
    }

    private void clearSpeakAnimation(){
        // Clearing the flag first makes any pending animation callback stop the loop instead of
        // scheduling another half-cycle.
        isSpeakActive = false;
        if (speakAnimator != null){
            speakAnimator.cancel();
            speakAnimator = null;
        }

        speakButton.setAlpha(1.0f);
    }

    /**
     * Read by onClick to decide whether a tap on the speak button stops the audio or requests new
     * audio.
     */
    private boolean isSpeakActive;
    private AnimatorSet speakAnimator;
    /**
     * Alternates fade-out and fade-in on the speak button, each half lasting 400 ms. Every
     * finished half calls this method with the opposite flag, so one full pulse takes 800 ms. Once
     * isSpeakActive is false, the next call does nothing and a posted task sets full opacity
     * again.
     */
    private void animateSpeakButton(final boolean isActive){
        if (isSpeakActive){
            if (isActive)
                speakAnimator = AnimationHelper.fadeOutProgressAnimator(speakButton, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        animateSpeakButton(!isActive);
                        if (!isSpeakActive)
                            speakButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    speakButton.setAlpha(1f);
                                }
                            });
                    }
                });
            else
                speakAnimator = AnimationHelper.fadeInProgressAnimator(speakButton, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        animateSpeakButton(!isActive);
                        if (!isSpeakActive)
                            speakButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    speakButton.setAlpha(1f);
                                }
                            });
                    }
                });
            // AnimatorSet applies this duration to each of its child animations.
            speakAnimator.setDuration(400);
            speakAnimator.start();
        }
    }

	/**
	 * Events this controller raises: onCancel from the close button, onTranslate from the
	 * change-input button, onHoldTick from holdTimer while recording, and onSendRecord when the
	 * HUD delivers a recording.
	 */
	public interface TranslateSpeakListener {
        void onCancel();
        void onTranslate(TranslationItem translationItem);
		void onHoldTick(int seconds);
		void onSendRecord(ExtendedMessage message);
	}
}
