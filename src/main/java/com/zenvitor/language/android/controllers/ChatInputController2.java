/*
 * Drives the text-input bar of a chat screen: it inflates the input layout lazily, wires the edit
 * field and the send, translate and stickers buttons, and reports typing, sent text, stickers,
 * translated messages and height changes to one ChatInputListener. Text leaves through sendText or
 * the translation panel callbacks, and each of these first runs SpanFormatter.convert with
 * smileConverter over the outgoing strings. showTranslation opens the translation dialog, and a
 * replace result from that dialog is kept in pendingMessage until the next send or edit. Drafts
 * are saved under the draftStore label on deactivation and restored with smile spans in onShown.
 * getView must run before the other methods, because it is the only place the view fields are
 * assigned.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TagStripper;
import com.zenvitor.android.common.json.data.ExtraData;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.data.json.Sources;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EditTextHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.ValueHolder;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.smiles.Smile;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.language.android.ui.custom.ControlInputText;

import java.util.HashMap;
import java.util.Map;

import vc908.stickerfactory.ui.OnStickerSelectedListener;
import vc908.stickerfactory.ui.view.BadgedStickersButton;

/**
 * Input controller for text mode; it is its own click listener for the send and translate buttons,
 * and it also receives emoticon, sticker and sticker-panel events.
 */
public class ChatInputController2 extends ChatInputController implements View.OnClickListener, EmoticonsPanel.EmoticonListener, StickersPanelController.StickersHost, OnStickerSelectedListener {

    /**
     * Line count seen by the previous adjustInputHeight call; a change while the field is below
     * four lines triggers a height notification.
     */
    private int lastLineCount = 1;
    /**
     * Time of the last typing report in milliseconds; it is reset to 0 after each send so that the
     * next keystroke reports typing at once.
     */
    private long lastTypingTime;
    private final ChatContext draftStore;
    private DialogHolder progressDialog;
    private TranslatePanel translationPanel;
    /**
     * True while the translation dialog is open; the dialog's dismiss listener clears it, and
     * until then showTranslation returns early.
     */
    private boolean translating;
    private View inputView;
    private BadgedStickersButton stickersButton;
    private ControlInputText inputText;
    private ImageView sendButton, translateButton;
    private ChatInputListener callback;
    /**
     * Last known caret range, refreshed on click, focus gain, text change and emoticon insertion,
     * so that onEmoticonSelected can insert at the remembered position.
     */
    private int selectionStart, selectionEnd;
    private DialogView dialogView;
    /**
     * Field height captured at the end of adjustInputHeight; notifyHeightChange compares it with
     * the height after layout.
     */
    private int inputHeight;
    /**
     * Translation result from the panel's replace action; sendText uses it in place of the plain
     * text, and any later edit to the field clears it.
     */
    private PendingMessage pendingMessage;
    /**
     * Maps a smile tag to its registry id; SpanFormatter.convert applies it to each match of the
     * smile pattern before text is sent or given to the translation panel.
     */
    private final TagStripper smileConverter = new TagStripper() {
        @Override
        public String strip(String smileTag) {
            return SmileyRegistry.INSTANCE.getSmileyId(smileTag);
        }
    };

    /**
     * Receives everything the input bar produces; the controller calls it only after checking it
     * is not null.
     */
    public interface ChatInputListener {
        void onModeChanged(int mode);

        void onViewsReady(View root, View edit, View translateButton);

        void onStickerSent(Sources.Source source, String stickerId, ExtraData extraData);

        void onTranslationRequested(TranslationItem item);

        void onTextSent(String message);

        void onMessageSent(String message, String translatedMessage, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x);

        /**
         * delta is the old height minus the new one, so a growing field gives a negative value.
         */
        void onHeightChanged(int delta);
    }

    public ChatInputController2(Context context, ProfileSession profile, ChatContext draftStore, HudRootView layout, KeyboardListener keyboardListener) {
        super(context, profile, layout, keyboardListener);
        this.draftStore = draftStore;
    }

    /**
     * Inflates the layout once and keeps it hidden; inputView is assigned before findViews because
     * findViews calls getView again, and a null field at that point would inflate a second layout.
     */
    @Override
    public View getView() {
        if (inputView == null) {
            inputView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputtext, null);
            inputView.setVisibility(View.GONE);
            findViews();
            setupListeners();
        }
        return inputView;
    }

    private void findViews() {
        inputText = (ControlInputText) getView().findViewById(R.id.editText);
        stickersButton = (BadgedStickersButton) getView().findViewById(R.id.btnSmiles);
        sendButton = (ImageView) getView().findViewById(R.id.btnSend);
        translateButton = (ImageView) getView().findViewById(R.id.btnTranslate);
    }

    /**
     * Every listener here refers to the views found by findViews, so that call has to come first.
     */
    private void setupListeners() {
        translateButton.setOnClickListener(this);
        inputText.setKeyboardListener(new ControlInputText.ShortcutHandler() {
            @Override
            public boolean onShortcut(ControlInputText.Shortcut shortcut) {
                // Only ALT_ENTER is consumed; any other shortcut returns false so the field
                // handles it itself.
                switch (shortcut) {
                    case ALT_ENTER:
                        sendText();
                        return true;
                }
                return false;
            }
        });
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caret is stored before focusing so a later emoticon goes where the user
                // tapped.
                selectionStart = inputText.getSelectionStart();
                selectionEnd = inputText.getSelectionEnd();

                inputText.requestFocus();
                focusInput();
            }
        });
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus ) {
                    int s = inputText.getSelectionStart();
                    int e = inputText.getSelectionEnd();
                    selectionStart = s; selectionEnd = e;
                }
            }

        });
        // Caps the text length at the integer resource max_length_chat_text.
        EditTextHelper.setMaxLength(inputText, inputText.getResources().getInteger(R.integer.max_length_chat_text));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With reports at 10000 ms and keystrokes at 10600 and 11050 ms, the 10600
                // keystroke is skipped (600 is not over 1000) and the 11050 one reports (1050 is);
                // empty text never reports.
                long curr = System.currentTimeMillis();
                // Report typing at most once per second
                if( callback != null && curr - lastTypingTime > 1000L && !TextUtils.isEmpty(s)) {
                    callback.onModeChanged(1);
                    lastTypingTime = curr;
                }

                selectionStart = inputText.getSelectionStart();
                selectionEnd = inputText.getSelectionEnd();

                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                adjustInputHeight();
                // Any edit drops a parked translation, so sendText falls back to the visible text;
                // callers that want to keep one must set pendingMessage after their setText.
                pendingMessage = null;
            }
        });
    }

    @Override
    public EditText getChatEdit() {
        return inputText;
    }

    @Override
    public BadgedStickersButton getStickersButton() {
        return stickersButton;
    }

    @Override
    public void onStickerSelected(String packId) {
        // Sticker sends reset the typing timer and report mode 0 before the sticker itself, the
        // same order sendText uses for text.
        getProfile().getChatService().trackInput(2);
        if (callback != null) {
            lastTypingTime = 0L;
            callback.onModeChanged(0);
            callback.onStickerSent(Sources.Source.StickerPipe, packId, null);
        }
    }

    /**
     * A known id is inserted at the remembered caret through onEmoticonSelected using the smile's
     * code; an unknown id is appended raw at the end of the field.
     */
    @Override
    public void onEmojiSelected(String emojiId) {
        getProfile().getChatService().trackInput(1);
        Smile smile = SmileyRegistry.INSTANCE.getSmileyById(emojiId);
        if (smile != null) {
            onEmoticonSelected(smile.code);
        } else {
            inputText.append(emojiId);
        }
    }

    public void setCallback(ChatInputListener listener) {
        callback = listener;
    }

    /**
     * Builds the panel on first use, labelled with the draftStore label; later calls reuse the
     * same panel and callback.
     */
    private TranslatePanel getTranslationPanel() {
        if (translationPanel == null) {
            translationPanel = new TranslatePanel(context, getProfile(), draftStore.getLabel(), getHost());
            translationPanel.setCallback(new TranslatePanel.TranslateCallback() {
                @Override
                public void onInsert(String original, String translated, String source, String target) {
                    // Each result callback below closes the translation dialog first, which
                    // through its dismiss listener also clears translating.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Appends the translation to the current text, then turns smile tags in the
                    // combined string back into image spans; the caret moves to the end.
                    SpannableStringBuilder formatText = new SpannableStringBuilder(String.format("%s%s", inputText.getText().toString(), translated));
                    SpanFormatter.applySpans(formatText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                    inputText.setText(formatText);
                    inputText.setSelection(inputText.getText().toString().length());
                    adjustInputHeight();
                }

                @Override
                public void onSend(String original, String translated, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Both strings are converted with smileConverter before being handed to the
                    // listener, matching the direct send path in sendText.
                    String translatedText = SpanFormatter.convert(SmileSpanFactory.getSmilePattern(), translated, smileConverter);
                    String originalText = SpanFormatter.convert(SmileSpanFactory.getSmilePattern(), original, smileConverter);
                    if (callback != null) {
                        callback.onMessageSent(originalText, translatedText, transcription, sourceCode, targetCode, targetIcon, targetIcon2x);
                    }
                    // Clearing the field also runs the TextWatcher, which clears pendingMessage.
                    inputText.setText("");
                    selectionStart = selectionEnd = 0;
                    adjustInputHeight();
                }

                @Override
                public void onTranslationRequested(TranslationItem item) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if( callback != null)
                        callback.onTranslationRequested(item);
                }

                @Override
                public void onClose() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onActivity(int mode) {
                    if( callback != null)
                        callback.onModeChanged(mode);
                }

                @Override
                public void onReplace(String original, String translated, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Replaces the whole field with the translation and re-applies smile spans.
                    SpannableStringBuilder formatText = new SpannableStringBuilder(translated);
                    SpanFormatter.applySpans(formatText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                    inputText.setText(formatText);
                    inputText.setSelection(inputText.getText().toString().length());
                    adjustInputHeight();

                    // Set after setText on purpose: setText fires afterTextChanged, which nulls
                    // pendingMessage, so an earlier assignment would be lost at once.
                    pendingMessage = new PendingMessage(original, translated, transcription, sourceCode, targetCode, targetIcon, targetIcon2x);
                }
            });
            translationPanel.getView();
        }
        return translationPanel;
    }

    /**
     * Three states: blank text with the keyboard shown turns the button into a close control that
     * hides the keyboard; blank text otherwise shows a light icon with no click action; any
     * non-blank text routes clicks to onClick and so to sendText.
     */
    private void updateSendButton() {
        if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
            if (getHost().getKeyboardMode() == ControlKeyboardDetector.KeyboardState.SHOWN) {
                ImageLoaderHelper.setResourceImage(sendButton, R.drawable.ic_chat_close_gray);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
            } else {
                ImageLoaderHelper.setResourceImage(sendButton, R.drawable.ic_chat_send_light_gray);
                sendButton.setOnClickListener(null);
            }
        } else {
            ImageLoaderHelper.setResourceImage(sendButton, R.drawable.ic_chat_send_gray);
            sendButton.setOnClickListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if( getHost().getKeyboardMode() == ControlKeyboardDetector.KeyboardState.SHOWN)
            hideKeyboard();
    }

    // Lets the input grow up to four lines, then fixes its height
    private void adjustInputHeight() {
        // Below four lines the field wraps its content; from four lines on it gets a fixed height
        // and scrolls.
        final int maxLines = 4;
        int lineCount = inputText.getLineCount();
        if (lineCount < maxLines) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputText.getLayoutParams();
            if (params.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                inputText.setLayoutParams(params);
                inputText.requestLayout();
            }
            // The notification is posted so it runs after the layout pass, when getHeight reflects
            // the new line count.
            if( lastLineCount != lineCount ) {
                inputText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyHeightChange();
                    }
                }, 1);
            }
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputText.getLayoutParams();
            if (params.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
                // For example, a 40 px line height with 8 px top and bottom padding gives 40 * 4 +
                // 8 + 8 = 176 px.
                int newHeight = inputText.getLineHeight() * maxLines + inputText.getPaddingTop() + inputText.getPaddingBottom();
                if (params.height != newHeight) {
                    params.height = newHeight;
                    inputText.setLayoutParams(params);
                    inputText.requestLayout();
                    inputText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyHeightChange();
                        }
                    }, 1);
                }
            }
        }
        // Recorded after the posted runnables are queued, so when they run they compare against
        // the height as it was before the layout pass.
        lastLineCount = lineCount;
        inputHeight = inputText.getHeight();
    }

    private void notifyHeightChange(){
        // For example, growing from 100 to 140 px gives 100 - 140 = -40; no change gives 0 and no
        // callback.
        int hc = inputHeight - inputText.getHeight();
        if( hc != 0 && callback != null)
            callback.onHeightChanged(hc);
    }

    @Override
    public ChatEnums.InputMode getInputType() {
        return ChatEnums.InputMode.TEXT;
    }

    /**
     * Both buttons share this listener, so the view id decides the action.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == sendButton.getId()) {
            sendText();
        } else if (view.getId() == translateButton.getId()) {
            showTranslation(null);
        }
    }

    private void showTranslation(TranslationItem item) {
        // Guards run in order: a blocked program, an open translation, no current activity, then
        // connection state 2, which shows the server error alert instead.
        if (ProgramAccess.getProgramController().isBlocked(true)) {
            return;
        }
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (translating||activity==null) return;

        if( getProfile().getConnection().getState() == 2 ) {
            showServerError();
            return;
        }

        translating = true;
        hideKeyboard();

        // The "once" event is logged only the first time per user setting, because the flag is
        // stored before logging; the plain event below is logged on every open.
        if( !AppConfig.getInstance().getUserSettings().isTranslateTextShown() ) {
            AppConfig.getInstance().getUserSettings().setTranslateTextShown(true);
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Show translate text once");
            Analytics.logEventWithParams("Action Chat", params);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Show translate text");
        Analytics.logEventWithParams("Action Chat", params);

        TranslatePanel translatePanel = getTranslationPanel();
        // Without an item the panel starts from the field's text with smile tags converted and the
        // configured source language; with one it shows that earlier translation result.
        if( item == null)
            translatePanel.showInputText(SpanFormatter.convert(SmileSpanFactory.getSmilePattern(), inputText.getText().toString(), smileConverter), "", draftStore.getSettings().getSourceLanguage());
        else
            translatePanel.showTranslationResponse(item);

        dialogView = new DialogView(getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(translatePanel.getView());
        dialogView.setColorScheme(DialogView.ColorScheme.Transparent);

        // The dismiss listener is the only place that resets translating, progressDialog and
        // dialogView, so every close path must go through dismiss.
        progressDialog = DialogHelper.showDialogView((Context) activity, dialogView);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                translating = false;
                progressDialog = null;
                if( dialogView != null) {
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Nothing happens, not even clearing, when no listener is set.
     */
    private void sendText() {
        if( callback != null ) {
            // A parked translation wins over the visible text and is sent with its language codes,
            // transcription and icons.
            if( pendingMessage != null) {
                lastTypingTime = 0L;
                callback.onModeChanged(0);

                String originalText = SpanFormatter.convert(SmileSpanFactory.getSmilePattern(), pendingMessage.getOriginal(), smileConverter);

                String translatedText = SpanFormatter.convert(SmileSpanFactory.getSmilePattern(), pendingMessage.getTranslated(), smileConverter);
                callback.onMessageSent(
                        originalText,
                        translatedText,
                        pendingMessage.getTranscription(),
                        pendingMessage.getSourceCode(),
                        pendingMessage.getTargetCode(),
                        pendingMessage.getTargetIcon(),
                        pendingMessage.getTargetIcon2x()
                );
            }else {
                String text = inputText.getText().toString().trim();
                // Whitespace-only input sends nothing, yet the field below is still cleared.
                if (!StringUtils.isEmpty(text)) {
                    String msg = SpanFormatter.convert(SmileSpanFactory.getSmilePattern(), text, smileConverter);
                    lastTypingTime = 0L;
                    callback.onModeChanged(0);
                    callback.onTextSent(msg);
                }
            }

            // The field is cleared and the caret cache reset on both paths, and the height is
            // recomputed for the now empty field.
            pendingMessage = null;
            inputText.setText("");
            selectionStart = selectionEnd = 0;
            adjustInputHeight();
        }
    }

    /**
     * The keyboard is hidden and the current text stored as a draft under the draftStore label.
     */
    @Override
    public void onDeactivate() {
        hideKeyboard();
        saveDraft();
    }

    /**
     * Restores the draft, sizes the field, then reports mode 3 and the views; param may open the
     * translation dialog with a TranslationItem or insert a ValueHolder's value, and any other
     * type is ignored.
     */
    @Override
    public void onShown(boolean isHighKeyboard, Object param) {
        restoreDraft();
        adjustInputHeight();
        if (callback != null) {
            callback.onModeChanged(3);
            callback.onViewsReady(inputView, inputText, translateButton);
        }
        inputText.requestFocus();

        if( param != null) {
            if( param instanceof TranslationItem)
                showTranslation((TranslationItem)param);
            else if( param instanceof ValueHolder)
                insertText((ValueHolder)param);
        }
    }

    public void openStickers() {
        stickersButton.performClick();
    }

    /**
     * Reads the live selection, not the cached fields: with the caret at 0 or a range selected the
     * value is appended at the end, otherwise it is inserted at the caret.
     */
    public void insertText(ValueHolder item) {
        int selectionStart = inputText.getSelectionStart();
        int selectionEnd = inputText.getSelectionEnd();

        if (selectionStart == 0 && selectionEnd == 0 || selectionStart != selectionEnd) {
            inputText.append(item.getValue());
        } else {
            inputText.getEditableText().insert(selectionStart, item.getValue());
        }
    }

    /**
     * Saving needs a ready draftStore and a non-empty label; a failing preferences write is logged
     * and otherwise ignored.
     */
    private void saveDraft() {
        if( draftStore.isReady()) {
            String key = draftStore.getLabel();
            if (!StringUtils.isEmpty(key)) {
                try {
                    getProfile().getPreferences().setChatText(key, inputText.getText().toString());
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
        }
    }

    private void restoreDraft() {
        if( draftStore.isReady()) {
            String key = draftStore.getLabel();
            if (!StringUtils.isEmpty(key)) {

                // If reading fails the field is set to an empty string, replacing whatever it
                // held.
                String text = "";
                try {
                    text = getProfile().getPreferences().getChatText(key);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                // Stored drafts hold smile tags as text, so spans are rebuilt before display and
                // the caret is placed at the end.
                SpannableStringBuilder formatText = new SpannableStringBuilder(text);
                SpanFormatter.applySpans(formatText, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                inputText.setText(formatText);
                inputText.setSelection(inputText.getText().toString().length());
            }
        }
    }

    private void focusInput() {
        inputText.requestFocus();
        getHost().onShow();
    }

    /**
     * The host is told first; focus is then cleared so the field stops requesting the keyboard.
     */
    private void hideKeyboard() {
        getHost().onHide();
        if (inputText.isFocused()) {
            inputText.clearFocus();
        }
    }

    /**
     * The button is refreshed because the keyboard state it depends on may change while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateSendButton();
        if (inputText.isFocused()) {
            inputText.clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSendButton();
    }

    /**
     * Works on a copy of the text and writes it back, so the ImageSpan can be attached to the
     * exact range the symbol occupies.
     */
    @Override
    public void onEmoticonSelected(String symbol) {
        try {
            SpannableStringBuilder str = new SpannableStringBuilder(inputText.getText());

            // A cached caret past the end, as after the text shrank, falls back to 0; for "hello"
            // with selectionStart 7, the symbol goes at position 0.
            if (str.length() < selectionStart)
                selectionStart = 0;
            if (str.length() < selectionEnd)
                selectionEnd = 0;
            // A backwards selection has its start past its end; the ends are ordered for replace.
            int first = Math.min(selectionStart, selectionEnd);
            selectionEnd = Math.max(selectionStart, selectionEnd);
            selectionStart = first;

            if (selectionStart == selectionEnd)
                str.insert(selectionStart, symbol);
            else
                str.replace(selectionStart, selectionEnd, symbol);

            // The span is sized from the text_18 dimension; if the registry returns no span the
            // symbol stays as plain characters.
            int iconSize = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_18);
            ImageSpan span = SmileyRegistry.createSpan(symbol, iconSize);
            if( span != null)
                str.setSpan(span, selectionStart, selectionStart + symbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For example, inserting a three-character symbol at 5 leaves the caret at 8, right
            // after it.
            int pos = selectionStart + symbol.length();
            inputText.setText(str, TextView.BufferType.SPANNABLE);

            selectionStart = selectionEnd = pos;
            inputText.setSelection(selectionStart, selectionEnd);
            inputText.requestFocus();

            updateSendButton();
            adjustInputHeight();
        } catch (Exception e) {
            selectionStart = selectionEnd = 0;
        }
    }

    /**
     * Removes a character through the input control, then re-reads the caret since the deletion
     * moved it.
     */
    @Override
    public void onRecentClear() {
        inputText.deleteChar();
        selectionStart = inputText.getSelectionStart();
        selectionEnd = inputText.getSelectionEnd();
    }

    /**
     * Only an error while the translation dialog is open has an effect: the dialog closes and the
     * server error alert appears.
     */
    @Override
    public void onPopupResult(boolean error) {
        if( error && progressDialog != null) {
            progressDialog.dismiss();
            showServerError();
        }
    }

    /**
     * Shows nothing when there is no current activity to attach the alert to.
     */
    private void showServerError(){
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity != null) {
            DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.information), ProgramAccess.getStringById(R.string.report_cant_connect_to_server_try_again), ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
        }
    }

    /**
     * Immutable record of one replace result from the translation panel, holding what
     * onMessageSent needs, so sendText can send it later.
     */
    private class PendingMessage {
        private final String original, translated, transcription, sourceCode, targetCode, targetIcon, targetIcon2x;
        PendingMessage(String original, String translated, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x) {
            this.original = original; this.translated = translated; this.transcription = transcription; this.sourceCode = sourceCode; this.targetCode = targetCode; this.targetIcon = targetIcon; this.targetIcon2x = targetIcon2x;
        }
        String getOriginal(){return original;}
        String getTranslated(){return translated;}
        String getTranscription(){return transcription;}
        String getSourceCode(){return sourceCode;}
        String getTargetCode(){return targetCode;}
        String getTargetIcon(){return targetIcon;}
        String getTargetIcon2x(){return targetIcon2x;}
    }
}
