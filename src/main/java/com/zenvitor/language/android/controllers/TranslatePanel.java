/*
 * Runs a translation panel with an input field, an output field with an optional transcription
 * line, two language selectors and a set of action buttons. getView inflates one layout and binds
 * every view, so it must run before any other method here. Text comes in through showInputText
 * (editable mode) or showTranslationResponse (read-only mode with a stored result).
 * requestTranslation records the language pair, shows progress and passes the text to a lazily
 * built TranslationManager whose onTranslated hook calls showTranslationResult. Results for any
 * pair other than the last one requested are dropped. The chosen target code is saved in user
 * settings, and button actions are reported to the host through TranslateCallback.
 */
package com.zenvitor.language.android.controllers;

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
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.cache.DataCache;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.servers.translate.SimpleTranslationResult;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationResult;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance handles every click through onClick, which tells the source view apart by its id.
 * The profile passed to the constructor goes to ServiceBase and is read back through getProfile
 * for language lookups and for the translator.
 */
public class TranslatePanel extends ServiceBase implements View.OnClickListener {

    /**
     * Stays null until the first getView call. Its non-null state is what stops the layout from
     * being inflated and bound a second time.
     */
    private View rootView;

    /**
     * Host hooks. onActivity receives 1 while the user types, at most once a second, and 0 just
     * before onSend. Language codes are passed as an empty string when no language is chosen,
     * except in onInsert, which passes null.
     */
    public interface TranslateCallback {
        void onClose();
        void onActivity(int activity);
        void onTranslationRequested(TranslationItem translation);
        void onInsert(String inText, String outText, String sourceCode, String targetCode);
        void onSend(String inText, String outText, String transcription , String sourceCode, String targetCode, String targetIcon, String targetIcon2x);
        void onReplace(String inText, String outText, String transcription , String sourceCode, String targetCode, String targetIcon, String targetIcon2x);
    }
    /**
     * May be null. Most click branches check it before use, and the typing watcher reports nothing
     * while it is unset.
     */
    private TranslateCallback callback;

    /**
     * btnChangeInput is disabled while a request is in flight and enabled again when a result or a
     * stored response is shown. btnRepeat is visible only after a failed translation.
     */
    private View btnChangeInput;
    private View btnClose;
    private View btnRepeat;

    /**
     * The visibility of pnlBottom also acts as the mode flag. GONE means editable input mode and
     * VISIBLE means result mode. The language list click handlers read it to decide whether to
     * translate again.
     */
    private View pnlTop;
    private View pnlBottom;

    /**
     * Each holds a single child view for the current language, which showLanguageValue replaces.
     * Both also serve as click targets that open the language pickers.
     */
    private LinearLayout pnlTopValue;
    private LinearLayout pnlBottomValue;

    private EditText txtInText;
    private EditText txtOutText;
    private EditText txtOutTranscription;

    private View pnlProgress;
    private ControlSpriteAnimator progressAnimator;
    private View btnSend;
    private View btnPaste;
    private View btnClear;
    private View btnTranslate;
    private View btnInsert;
    private View pnlInTextActions;

    /**
     * Created on first use and kept for the life of the panel. The same list instance is put into
     * each new picker dialog.
     */
    private SectionalListView topLanguageList;
    private SectionalListView bottomLanguageList;
    private AdapterLanguage topAdapter;
    private AdapterLanguage bottomAdapter;
    /**
     * languageItems is the base list used for the target side. languageItemsWithAuto is a copy
     * with an autodetect entry added at the front, used for the source side.
     */
    private List<LanguageItem> languageItems;
    private List<LanguageItem> languageItemsWithAuto;

    /**
     * A null sourceLanguage means auto-detect and is shown with the autodetect label. A null
     * targetLanguage is shown with the unknown label.
     */
    private LanguageInfo sourceLanguage;
    private LanguageInfo targetLanguage;
    /**
     * Non-null only while a picker dialog is open, which stops a second picker from opening. The
     * dismiss listener clears both fields.
     */
    private DialogHolder languageDialog;
    private DialogView dialogView;
    private TranslationManager translator;
    /**
     * The language pair captured when the last request was sent, with an empty string for no
     * language. Both stay null until the first request.
     */
    private String lastSourceCode;
    private String lastTargetCode;
    /**
     * Set only by showInputText from the trimmed input. It chooses the Paste or Replace label and
     * the analytics action of the paste button.
     */
    private boolean hasInputText;
    /**
     * When true, setInputEnabled leaves the visibility of btnChangeInput alone in both modes.
     */
    private boolean keepInsertButton;
    /**
     * Wall-clock milliseconds of the last onActivity(1) report, used to throttle typing reports.
     * Sending resets it to 0 so the next keystroke reports at once.
     */
    private long lastAutoSendTime;

    private Context context;
    /**
     * User-settings key under which the target language code is read by resolveLanguages and
     * written by the target picker.
     */
    private final String settingsKey;
    /**
     * Optional host listener. It gets onShow after the input is focused and onHide before a
     * language picker opens.
     */
    private KeyboardListener hostListener;

    /**
     * Only stores its arguments. No view work happens until getView is called.
     */
    public TranslatePanel(Context context, ProfileSession profile, String settingsKey, KeyboardListener hostListener){
        super(profile);
        this.context = context;
        this.settingsKey = settingsKey;
        this.hostListener = hostListener;
    }

    /**
     * Builds the manager once. The anonymous subclass keeps the base onTranslated behaviour by
     * calling super, then routes the result into this panel's display.
     */
    private TranslationManager getTranslator(){
        if (translator == null){
            translator = new TranslationManager(getProfile()) {
                @Override
                public void onTranslated(String src, String dest, String text, TranslationResult result) {
                    super.onTranslated(src, dest, text, result);
                    showTranslationResult(result);
                }
            };
        }

        return translator;
    }

    private void showTranslationResult(TranslationResult result){
        // A missing language is turned into an empty string, the same encoding requestTranslation
        // uses for lastSourceCode and lastTargetCode, so the comparisons below match.
        final String currentSourceCode = sourceLanguage != null ? sourceLanguage.getCode() : "";
        final String currentTargetCode = targetLanguage != null ? targetLanguage.getCode() : "";
        // Ignore results of requests made for a different language pair
        if (lastSourceCode != null && lastSourceCode.compareTo(currentSourceCode) != 0)
            return;
        // Example: a request is sent with target "de" and the target is then changed to "fr"
        // before the result arrives; "de" differs from "fr", so the stale result is dropped.
        // Dropped results also skip hideProgress, which leaves the progress state to the newer
        // request.
        if (lastTargetCode != null && lastTargetCode.compareTo(currentTargetCode) != 0)
            return;
        // Re-enabled here because requestTranslation disabled it. The gravity and typeface reset
        // clears any italic, centred failure style left by an earlier attempt.
        btnChangeInput.setEnabled(true);
        txtOutText.setGravity(Gravity.TOP);
        txtOutText.setTypeface(txtOutText.getTypeface(), Typeface.NORMAL);
        // Success needs a non-null result with non-empty text. A null result or empty text falls
        // through to the failure branch.
        if (result != null && !StringUtils.isEmpty(result.getText())){
            btnRepeat.setVisibility(View.GONE);
            final SpannableStringBuilder spannable = new SpannableStringBuilder(result.getText());
            // Smile tags in the translated text are turned into spans before display. The
            // transcription below is treated the same way.
            SpanFormatter.applySpans(spannable, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
            txtOutText.setText(spannable);
            // In auto-detect mode the language reported by the service is adopted and shown in the
            // top label. If the repository does not know that code, sourceLanguage stays null and
            // the autodetect label remains.
            if (sourceLanguage == null && !StringUtils.isEmpty(result.getSource())){
                sourceLanguage = getProfile().getDataRepository().getLanguageByCode(result.getSource());
                showLanguageValue(pnlTopValue, sourceLanguage != null ? sourceLanguage.getCode() : "", ProgramAccess.getStringById(R.string.autodetect), getTopAdapter());
            }

            // A transcription makes the output field taller and shows the transcription line.
            // Without one, the normal height is restored and the line is cleared and hidden.
            if (!StringUtils.isEmpty(result.getTranslit())){
                int size = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text_with_transcription);
                txtOutText.setMinimumHeight(size);
                txtOutText.setMinHeight(size);
                final SpannableStringBuilder transcription = new SpannableStringBuilder(result.getTranslit());
                SpanFormatter.applySpans(transcription, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                txtOutTranscription.setText(transcription);
                txtOutTranscription.setVisibility(View.VISIBLE);
            }else{
                int size = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
                txtOutText.setMinimumHeight(size);
                txtOutText.setMinHeight(size);
                txtOutTranscription.setText("");
                txtOutTranscription.setVisibility(View.GONE);
            }
        }else{
            // The failure text written here is the same string that updateOutputButtons and
            // showTranslationResponse compare against. That comparison is how a failed result
            // keeps send, paste and insert disabled.
            txtOutText.setTypeface(txtOutText.getTypeface(), Typeface.ITALIC);
            txtOutText.setGravity(Gravity.CENTER_HORIZONTAL);
            txtOutText.setText(ProgramAccess.getStringById(R.string.report_sending_failed));
            btnRepeat.setVisibility(View.VISIBLE);
            int size = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
            txtOutText.setMinimumHeight(size);
            txtOutText.setMinHeight(size);
            txtOutTranscription.setText("");
            txtOutTranscription.setVisibility(View.GONE);
        }
        hideProgress();
    }

    /**
     * Restores a saved translation. resolveLanguages runs first so the labels refreshed at the end
     * reflect the item's languages, subject to the saved target preference.
     */
    public void showTranslationResponse(TranslationItem translation){
        // Enabled here as well, in case an unfinished request had left it disabled.
        btnChangeInput.setEnabled(true);
        resolveLanguages(translation.getSourceCode(), translation.getTargetCode());
        SpannableStringBuilder spannable = new SpannableStringBuilder(translation.getInputText());
        SpanFormatter.applySpans(spannable, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
        txtInText.setText(spannable);
        // An item with empty input or no output is shown in editable mode with a cleared output,
        // so the user can translate it again.
        if (TextUtils.isEmpty(spannable) || StringUtils.isEmpty(translation.getOutputText())){
            txtOutTranscription.setText("");
            txtOutText.setText("");
            btnRepeat.setVisibility(View.GONE);
            setInputEnabled(true);
        }else{
            // A stored failure is recognised only by exact equality with the localized failure
            // string, and it is shown with the same style and repeat button as a live failure.
            if (translation.getOutputText().equals(ProgramAccess.getStringById(R.string.report_sending_failed))){
                txtOutText.setTypeface(txtOutText.getTypeface(), Typeface.ITALIC);
                txtOutText.setGravity(Gravity.CENTER_HORIZONTAL);
                txtOutText.setText(ProgramAccess.getStringById(R.string.report_sending_failed));
                btnRepeat.setVisibility(View.VISIBLE);
                int size = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
                txtOutText.setMinimumHeight(size);
                txtOutText.setMinHeight(size);
                txtOutTranscription.setText("");
                txtOutTranscription.setVisibility(View.GONE);
            } else {
                btnRepeat.setVisibility(View.GONE);
                txtOutText.setGravity(Gravity.TOP);
                txtOutText.setTypeface(txtOutText.getTypeface(), Typeface.NORMAL);
                spannable = new SpannableStringBuilder(translation.getOutputText());
                SpanFormatter.applySpans(spannable, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                txtOutText.setText(spannable);
                if (!StringUtils.isEmpty(translation.getTranscription())) {
                    int size = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text_with_transcription);
                    txtOutText.setMinimumHeight(size);
                    txtOutText.setMinHeight(size);
                    final SpannableStringBuilder transcription = new SpannableStringBuilder(translation.getTranscription());
                    SpanFormatter.applySpans(transcription, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                    txtOutTranscription.setText(transcription);
                    txtOutTranscription.setVisibility(View.VISIBLE);
                } else {
                    int size = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.translate_min_height_text);
                    txtOutText.setMinimumHeight(size);
                    txtOutText.setMinHeight(size);
                    txtOutTranscription.setText("");
                    txtOutTranscription.setVisibility(View.GONE);
                }
            }
            // Any item with output puts the panel into result mode, with the input locked and the
            // output panel visible.
            setInputEnabled(false);
        }
        // Both labels are refreshed on every path. A missing language falls back to the autodetect
        // or unknown text when the adapter has no view for the empty code.
        showLanguageValue(pnlTopValue, sourceLanguage != null ? sourceLanguage.getCode() : "", ProgramAccess.getStringById(R.string.autodetect), getTopAdapter());
        showLanguageValue(pnlBottomValue, targetLanguage != null ? targetLanguage.getCode() : "", ProgramAccess.getStringById(R.string.unknown), getBottomAdapter());
    }

    public void setCallback(TranslateCallback callback){
        this.callback = callback;
    }

    /**
     * Puts the panel into editable mode with new input and an empty output. Both labels are
     * refreshed from the resolved languages.
     */
    public void showInputText(String input, String inputCode, String targetCode){
        resolveLanguages(inputCode, targetCode);
        SpannableStringBuilder spannable = new SpannableStringBuilder(input);
        SpanFormatter.applySpans(spannable, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
        txtInText.setText(spannable);
        txtOutText.setText("");
        txtOutText.setGravity(Gravity.TOP);
        txtOutText.setTypeface(txtOutText.getTypeface(), Typeface.NORMAL);
        setInputEnabled(true);
        showLanguageValue(pnlTopValue, sourceLanguage != null ? sourceLanguage.getCode() : "", ProgramAccess.getStringById(R.string.autodetect), getTopAdapter());
        showLanguageValue(pnlBottomValue, targetLanguage != null ? targetLanguage.getCode() : "", ProgramAccess.getStringById(R.string.unknown), getBottomAdapter());
        // The text is trimmed first, so whitespace-only input counts as no input. That case gets
        // the Paste label and a delayed focus request.
        hasInputText = !TextUtils.isEmpty(txtInText.getText().toString().trim());
        ImageView imgPaste = (ImageView) btnPaste.findViewById(R.id.imgPaste);
        // With input present, the paste button changes to Replace, so the host's onReplace call
        // replaces the existing text.
        if (hasInputText) {
            ImageLoaderHelper.setResourceImage(imgPaste, R.drawable.ic_translate_btn_replace);
            ((TextView) btnPaste.findViewById(R.id.txtPaste)).setText(ProgramAccess.getStringById(R.string.replace));
        } else {
            ImageLoaderHelper.setResourceImage(imgPaste, R.drawable.ic_chat_translate_paste);
            ((TextView) btnPaste.findViewById(R.id.txtPaste)).setText(ProgramAccess.getStringById(R.string.paste));
            focusInputDelayed();
        }
    }

    /**
     * Focuses the input 100 ms later on the UI thread through pnlTop's message queue, then tells
     * the host to show its keyboard. Any exception is logged instead of being thrown from the
     * posted runnable.
     */
    private void focusInputDelayed(){
        pnlTop.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    txtInText.requestFocus();
                    if (hostListener != null)
                        hostListener.onShow();
                }catch(Exception e){AppLogger.logThrowable(e);}
            }
        }, 100);
    }

    /**
     * true gives editable input mode: the input is enabled, the output panel is hidden and the
     * input actions are shown. false gives result mode: the input is locked with the translate
     * background, the output panel is shown and the input actions are hidden.
     */
    private void setInputEnabled(boolean value){
        if (value){
            txtInText.setEnabled(true);
            txtInText.setBackgroundResource(R.drawable.skin_back_input_text);
            pnlBottom.setVisibility(View.GONE);
            pnlInTextActions.setVisibility(View.VISIBLE);
            if (!keepInsertButton)
                btnChangeInput.setVisibility(View.GONE);
        }else{
            txtInText.setEnabled(false);
            txtInText.setBackgroundResource(R.drawable.skin_back_input_text_translate);
            pnlBottom.setVisibility(View.VISIBLE);
            pnlInTextActions.setVisibility(View.GONE);
            if (!keepInsertButton)
                btnChangeInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The source code is looked up directly. It is dropped to null, which means auto-detect, when
     * the language is unknown or not enabled for the profile.
     */
    private void resolveLanguages(String source, String target){
        DataRepository dataRepo = getProfile().getDataRepository();
        sourceLanguage = dataRepo.getLanguageByCode(source);
        if (sourceLanguage != null && !LanguageHelper.isEnabledFor(sourceLanguage.getCode(), getProfile()))
            sourceLanguage = null;

        // A target language stored in the settings takes priority over the given one
        String settingsTarget = AppConfig.getInstance().getUserSettings().getString(settingsKey);
        // If the setting is absent or not enabled, targetLanguage keeps whatever value it already
        // had. The target argument is therefore used only when no target has been resolved yet.
        if (settingsTarget != null && LanguageHelper.isEnabledFor(settingsTarget, getProfile()))
            targetLanguage = dataRepo.getLanguageByCode(settingsTarget);

        // Example: with no saved setting and target "es" known and enabled, targetLanguage becomes
        // es and "es" is saved. Later calls then prefer es over any other target argument.
        if (targetLanguage == null){
            targetLanguage = dataRepo.getLanguageByCode(target);
            if (targetLanguage != null && LanguageHelper.isEnabledFor(targetLanguage.getCode(), getProfile()))
                AppConfig.getInstance().getUserSettings().putString(settingsKey, targetLanguage.getCode());
            else
                targetLanguage = null;
        }
    }

    /**
     * Does nothing at all when the feature flag is off, with no UI change and no analytics.
     */
    private void requestTranslation(){
        if(!FeatureFlags.isEnabled())
            return;
        // The UI is locked, the output cleared and progress shown before the request starts. The
        // pair is recorded first so that showTranslationResult can check any result against it.
        setInputEnabled(false);
        btnRepeat.setVisibility(View.GONE);
        btnChangeInput.setEnabled(false);

        String currentSourceCode = sourceLanguage != null ? sourceLanguage.getCode() : "";
        String currentTargetCode = targetLanguage != null ? targetLanguage.getCode() : "";
        lastSourceCode = currentSourceCode;
        lastTargetCode = currentTargetCode;

        txtOutText.setText("");
        txtOutTranscription.setText("");
        showProgress();

        Map<String, String> config = new HashMap<String, String>();
        // Empty codes are reported to analytics as the Auto Detect and Unknown labels, not as
        // empty values.
        config.put("From", TextUtils.isEmpty(currentSourceCode) ? "Auto Detect" : currentSourceCode);
        config.put("To", TextUtils.isEmpty(currentTargetCode) ? "Unknown" : currentTargetCode);
        Analytics.logEventWithParams("Action Translate", config);

        // The trimmed text is used only for the smile check. Both the echo and the translator
        // receive the untrimmed field text.
        String input = txtInText.getText().toString().trim();
        // Text made only of smiles is shown as it is, without translating
        if (isOnlySmiles(input)){
            // The raw input is echoed as the result straight through showTranslationResult,
            // without calling the translator. Because the pair was recorded just above, the echo
            // always passes the pair check.
            TranslationResult result = new SimpleTranslationResult(txtInText.getText().toString(), null, null, 0);
            showTranslationResult(result);
        }else
            getTranslator().translate(txtInText.getText().toString(), currentSourceCode, currentTargetCode);
    }

    /**
     * Uses the adapter's view for the code when there is one. Otherwise it inflates a plain text
     * row showing defaultText, using rootView's context, so getView must already have run.
     */
    private void showLanguageValue(LinearLayout pnlValue, String code, String defaultText, AdapterLanguage adapter){
        View customView = adapter.createViewForCode(code, false);
        if (customView != null){
            pnlValue.removeAllViews();
            pnlValue.addView(customView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            TextView txtView = (TextView) LayoutInflater.from(rootView.getContext()).inflate(R.layout.control_settings_txtvalue, null);
            pnlValue.removeAllViews();
            pnlValue.addView(txtView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            txtView.setText(defaultText);
        }
    }

    /**
     * rootView is assigned before bindViews runs. The getView calls inside bindViews therefore
     * return it instead of inflating again.
     */
    public View getView(){
        if (rootView == null){
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_translate, null);
            bindViews();
            setupListeners();
        }
        return rootView;
    }

    private void bindViews(){
        btnChangeInput = getView().findViewById(R.id.btnChangeInput);
        btnClose = getView().findViewById(R.id.btnClose);
        btnRepeat = getView().findViewById(R.id.btnRepeat);

        pnlTop = getView().findViewById(R.id.pnlTop);
        pnlBottom = getView().findViewById(R.id.pnlBottom);
        pnlTopValue = (LinearLayout) getView().findViewById(R.id.pnlTopValue);
        pnlBottomValue = (LinearLayout) getView().findViewById(R.id.pnlBottomValue);

        txtInText = (EditText) getView().findViewById(R.id.txtInText);
        txtOutText = (EditText) getView().findViewById(R.id.txtOutText);
        txtOutTranscription = (EditText) getView().findViewById(R.id.txtOutTranscription);

        pnlProgress = getView().findViewById(R.id.pnlProgress);
        progressAnimator = (ControlSpriteAnimator) getView().findViewById(R.id.progress);

        btnSend = getView().findViewById(R.id.btnSend);
        btnPaste = getView().findViewById(R.id.btnPaste);
        btnClear = getView().findViewById(R.id.btnClear);
        btnTranslate = getView().findViewById(R.id.btnTranslate);
        btnInsert = getView().findViewById(R.id.btnInsert);
        pnlInTextActions = getView().findViewById(R.id.pnlInTextActions);
    }

    /**
     * Every click source goes to onClick. The progress animator is styled and started here, but
     * the hideProgress call at the end stops it and hides the panel, so the panel starts idle.
     */
    private void setupListeners(){
        btnClose.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
        btnChangeInput.setOnClickListener(this);

        btnSend.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnTranslate.setOnClickListener(this);
        btnInsert.setOnClickListener(this);
        btnPaste.setOnClickListener(this);

        pnlTopValue.setOnClickListener(this);
        pnlBottomValue.setOnClickListener(this);

        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        progressAnimator.start();

        txtInText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                long curTime = System.currentTimeMillis();
                // Report typing activity at most once a second
                if (callback != null && curTime - lastAutoSendTime > 1000 && !TextUtils.isEmpty(s)) {
                    callback.onActivity(1);
                    lastAutoSendTime = curTime;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs for text set in code as well as for typing, which keeps the clear and
                // translate buttons in step with every change.
                updateInputButtons();
            }
        });

        txtOutText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateOutputButtons();
            }
        });
        hideProgress();
    }

    /**
     * Whitespace-only input counts as empty. The background is swapped along with the enabled
     * state so that disabled buttons look gray.
     */
    private void updateInputButtons(){
        if (TextUtils.isEmpty(txtInText.getText().toString().trim())){
            btnClear.setEnabled(false);
            btnClear.setBackgroundResource(R.drawable.btn_gray);
            btnTranslate.setEnabled(false);
            btnTranslate.setBackgroundResource(R.drawable.btn_gray);
        } else {
            btnClear.setEnabled(true);
            btnClear.setBackgroundResource(R.drawable.skin_btn_green);
            btnTranslate.setEnabled(true);
            btnTranslate.setBackgroundResource(R.drawable.skin_btn_green);
        }
    }

    /**
     * Three states. Empty output and the localized failure message both disable send, paste and
     * insert. Any other text enables all three.
     */
    private void updateOutputButtons(){
        final String outText = txtOutText.getText().toString().trim();
        if (TextUtils.isEmpty(outText)){
            btnSend.setEnabled(false);
            btnSend.setBackgroundResource(R.drawable.btn_gray);
            btnPaste.setEnabled(false);
            btnPaste.setBackgroundResource(R.drawable.btn_gray);
            btnInsert.setEnabled(false);
            btnInsert.setBackgroundResource(R.drawable.btn_gray);
        }else if (outText.compareTo(ProgramAccess.getStringById(R.string.report_sending_failed)) == 0){
            btnSend.setEnabled(false);
            btnSend.setBackgroundResource(R.drawable.btn_gray);
            btnPaste.setEnabled(false);
            btnPaste.setBackgroundResource(R.drawable.btn_gray);
            btnInsert.setEnabled(false);
            btnInsert.setBackgroundResource(R.drawable.btn_gray);
        } else {
            btnSend.setEnabled(true);
            btnSend.setBackgroundResource(R.drawable.skin_btn_green);
            btnPaste.setEnabled(true);
            btnPaste.setBackgroundResource(R.drawable.skin_btn_green);
            btnInsert.setEnabled(true);
            btnInsert.setBackgroundResource(R.drawable.skin_btn_green);
        }
    }

    /**
     * Keeps the panel's visibility and the animator's running state paired. hideProgress below
     * undoes both.
     */
    private void showProgress(){
        pnlProgress.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    private void hideProgress(){
        pnlProgress.setVisibility(View.GONE);
        progressAnimator.stop();
    }

    /**
     * Returns early if a picker is already open or there is no current activity. The host keyboard
     * listener is told to hide before the dialog appears.
     */
    private void showLanguagePicker(final SectionalListView languageList, final SectionalListView.SectionalListAdapter adapter){
        if (languageDialog != null)
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        if (hostListener != null)
            hostListener.onHide();

        // The same list instance is reused for every dialog. It is detached from its previous
        // container first, because a view can have only one parent.
        ViewUtils.removeFromParent(languageList);

        ContainerShownWaiter waiter = new ContainerShownWaiter((context)) {
            @Override
            protected void onShown() {
                // The adapter is attached only once the container is shown, and only the first
                // time. On later openings the adapter is already set, so the loading state is
                // hidden at once.
                if (languageList.getAdapter() == null)
                    languageList.setAdapter(adapter);
            }
        };
        if (languageList.getAdapter() != null){
            waiter.hideLoading();
        }
        waiter.setView(languageList);
        waiter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        dialogView = new DialogView(context);
        dialogView.setContent(waiter);
        dialogView.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialogView.setTitle(context.getResources().getString(R.string.choose_language));
        languageDialog = DialogHelper.showDialogView(activity, dialogView);
        // Disposes the dialog content and clears both fields on dismiss, whether by item choice or
        // by Cancel, so that the next click can open a new picker.
        languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogView != null)
                    dialogView.dispose();
                dialogView = null;
                languageDialog = null;
            }
        });
    }

    /**
     * Built once, with single-choice mode. The click handler reads the item from getTopAdapter,
     * which is the same adapter onClick pairs with this list.
     */
    private SectionalListView getTopLanguageList(){
        if (topLanguageList == null){
            topLanguageList = new SectionalListView(ProgramAccess.getProgramController());
            topLanguageList.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            topLanguageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            topLanguageList.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
                @Override
                public void onItemClicked(Adapter adapter, View view, int position, long id) {
                    LanguageItem item = getTopAdapter().getItemAt(position);
                    sourceLanguage = item.getWebEntity();
                    // An item without a language entity gives an empty code, which makes
                    // showLanguageValue fall back to the autodetect label.
                    String code = sourceLanguage != null ? sourceLanguage.getCode() : "";
                    showLanguageValue(pnlTopValue, code, ProgramAccess.getStringById(R.string.autodetect), getTopAdapter());
                    if (languageDialog != null)
                        languageDialog.dismiss();
                    // In input mode the choice only waits for the next Translate press. In result
                    // mode it starts a new translation with the new source.
                    if (pnlBottom.getVisibility() == View.GONE)
                        return;
                    requestTranslation();
                }
            });
        }
        return topLanguageList;
    }

    /**
     * Same as the source list, except that the chosen code is also saved under settingsKey, which
     * resolveLanguages then prefers. An item without an entity saves an empty string.
     */
    private SectionalListView getBottomLanguageList(){
        if (bottomLanguageList == null){
            bottomLanguageList = new SectionalListView(ProgramAccess.getProgramController());
            bottomLanguageList.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            bottomLanguageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            bottomLanguageList.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
                @Override
                public void onItemClicked(Adapter adapter, View view, int position, long id) {
                    LanguageItem item = getBottomAdapter().getItemAt(position);
                    targetLanguage = item.getWebEntity();
                    String code = targetLanguage != null ? targetLanguage.getCode() : "";
                    AppConfig.getInstance().getUserSettings().putString(settingsKey, code);
                    showLanguageValue(pnlBottomValue, code, ProgramAccess.getStringById(R.string.unknown), getBottomAdapter());
                    if (languageDialog != null)
                        languageDialog.dismiss();
                    if (pnlBottom.getVisibility() == View.GONE)
                        return;
                    requestTranslation();
                }
            });
        }

        return bottomLanguageList;
    }

    /**
     * Built once, after the base list, which getLanguageItems creates if needed. The synthetic
     * autodetect entry at index 0 is the only difference from the base list.
     */
    private List<LanguageItem> getAutoLanguageItems(){
        if (languageItemsWithAuto == null){
            String userLang = LanguageHelper.resolveLanguage((ProfileContext) getProfile());
            languageItemsWithAuto = new ArrayList<LanguageItem>(getLanguageItems());
            LanguageItem autodetectItem = LanguageItem.create(new LanguageInfo(ProgramAccess.getStringById(R.string.autodetect), "", ""), false, userLang)
                    .setFlagResource(R.drawable.ic_chat_translation);
            languageItemsWithAuto.add(0, autodetectItem);
        }
        return languageItemsWithAuto;
    }

    /**
     * Built once and cached; later changes to the user's languages are not picked up. Primary
     * languages come before secondary ones, and duplicates are removed. Only languages that are both
     * active and visible are listed. A language from the first section is listed again among the
     * others.
     */
    private List<LanguageItem> getLanguageItems(){
        if (languageItems == null){
            languageItems = new ArrayList<LanguageItem>();
            ProfileSession pp = getProfile();
            final List<LocaleRecord> recent = new ArrayList<LocaleRecord>();
            recent.addAll(pp.getUser().getPrimaryLanguages());
            recent.addAll(pp.getUser().getSecondaryLanguages());
            // Primary languages are added before secondary ones, so deduplication keeps each
            // language where it first appears.
            final List<LocaleRecord> locales = LanguageHelper.removeDuplicates(recent);
            final ArrayList<LanguageInfo> orderedLangList = new ArrayList<LanguageInfo>();
            for (LocaleRecord localeRecord : locales) {
                LanguageInfo langInfo = pp.getDataRepository().getLanguageByCode(localeRecord.getLocale());
                if (langInfo != null && langInfo.getData().isActive() && langInfo.getData().isTranslatable())
                    orderedLangList.add(langInfo);
            }
            String userLang = LanguageHelper.resolveLanguage((ProfileContext) pp);
            // Only the user's own languages are ordered here, through DataCache with the resolved
            // user language. The full list below keeps the repository's order.
            DataCache.sortLanguages(userLang, false, orderedLangList);

            final String yourLanguages = ProgramAccess.getStringById(R.string.your_languages) + ":";
            final String otherLanguages = ProgramAccess.getStringById(R.string.other_languages) + ":";
            // Each item carries its section title as its native name, and "a" or "b" marks which
            // of the two groups it belongs to.
            for (final LanguageInfo language : orderedLangList)
                languageItems.add(LanguageItem.create(language, false, userLang).setNativeName(yourLanguages).setFirstLetter("a").setEnabled(false));
            for (final LanguageInfo language : pp.getDataRepository().getLanguages())
                if (language.getData().isActive() && language.getData().isTranslatable())
                    languageItems.add(LanguageItem.create(language, false, userLang).setNativeName(otherLanguages).setFirstLetter("b").setEnabled(false));
        }
        return languageItems;
    }

    /**
     * The source adapter uses the list with autodetect. The target adapter below uses the list
     * without it, so the target can never be autodetect.
     */
    private AdapterLanguage getTopAdapter(){
        if (topAdapter == null){
            topAdapter = new AdapterLanguage(context, getProfile().getDataRepository(), R.layout.control_icontext, getAutoLanguageItems())
                    .setOverrides(true, true, true);
        }
        return topAdapter;
    }

    public AdapterLanguage getBottomAdapter(){
        if(bottomAdapter == null){
            bottomAdapter = new AdapterLanguage(context, getProfile().getDataRepository(), R.layout.control_icontext, getLanguageItems())
                    .setOverrides(true, true, true);
        }
        return bottomAdapter;
    }

    @Override
    public void onClick(View v) {
        if (btnPaste.getId() == v.getId()){
            if (callback != null) {
                Map<String, String> config = new HashMap<String, String>();
                // The analytics label follows hasInputText, which is the same flag that set the
                // button's Paste or Replace caption.
                config.put("Action", hasInputText ? "Replace" : "Paste");
                Analytics.logEventWithParams("Action Translate Text", config);

                callback.onReplace(txtInText.getText().toString(), txtOutText.getText().toString(), txtOutTranscription.getText().toString(), sourceLanguage != null ? sourceLanguage.getCode() : "", targetLanguage != null ? targetLanguage.getCode() : "",
                        targetLanguage != null ? targetLanguage.getIcon() : null, targetLanguage != null ? targetLanguage.getIcon2x() : null);
            }
        } else if (btnSend.getId() == v.getId()){
            if (callback != null) {
                Map<String, String> config = new HashMap<String, String>();
                config.put("Action", "Send");
                Analytics.logEventWithParams("Action Translate Text", config);

                // The throttle is reset and activity 0 is reported before the message goes out. A
                // keystroke after sending then reports typing again at once.
                lastAutoSendTime = 0;
                callback.onActivity(0);
                callback.onSend(txtInText.getText().toString(), txtOutText.getText().toString(), txtOutTranscription.getText().toString(), sourceLanguage != null ? sourceLanguage.getCode() : "", targetLanguage != null ? targetLanguage.getCode() : "",
                        targetLanguage != null ? targetLanguage.getIcon() : null, targetLanguage != null ? targetLanguage.getIcon2x() : null);
            }
        } else if (pnlTopValue.getId() == v.getId()) {
            showLanguagePicker(getTopLanguageList(), getTopAdapter());
        } else if (pnlBottomValue.getId() == v.getId()) {
            showLanguagePicker(getBottomLanguageList(), getBottomAdapter());
        } else if (btnTranslate.getId() == v.getId() || btnRepeat.getId() == v.getId()) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("Action", "Translate");
            Analytics.logEventWithParams("Action Translate Text", config);
            requestTranslation();
        } else if (btnClear.getId() == v.getId()) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("Action", "Clear");
            Analytics.logEventWithParams("Action Translate Text", config);
            txtInText.setText("");
        } else if (btnInsert.getId() == v.getId()) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("Action", "Insert");
            Analytics.logEventWithParams("Action Translate Text", config);
            // Unlike the other branches, this one does not check callback for null, and it passes
            // null rather than an empty string when a language is missing.
            callback.onInsert(txtInText.getText().toString(), txtOutText.getText().toString(), sourceLanguage != null? sourceLanguage.getCode() : null, targetLanguage != null? targetLanguage.getCode() : null);
        } else if (btnChangeInput.getId() == v.getId()) {
            if (callback != null) {
                // The current languages, input, output and transcription are packed into one
                // TranslationItem for the host. showTranslationResponse can later restore the same
                // fields.
                final TranslationItem item = new TranslationItem(sourceLanguage != null ? sourceLanguage.getCode() : "", targetLanguage != null ? targetLanguage.getCode() : "",
                        txtInText.getText().toString(), txtOutText.getText().toString(), txtOutTranscription.getText().toString());
                callback.onTranslationRequested(item);
            }
        } else if (btnClose.getId() == v.getId()){
            if (callback != null)
                callback.onClose();
        }
    }

    // True when the text consists only of smile tags (7 characters each) and the separators between them
    private boolean isOnlySmiles(String text){
        final int tagCount = SpanFormatter.count(text, SmileSpanFactory.SMILE_TAG_PATTERN);
        if (tagCount > 0){
            final int spaceCount = SpanFormatter.count(text, SmileSpanFactory.SPACE_PATTERN);
            final int smilesLength = tagCount * 7 + spaceCount;
            final int textLength = text.length();
            return smilesLength == textLength ? tagCount > 1 ? true : true : false;
        }

        return false;
    }
}
