/*
 * Runs the chat text input: it watches typing, turns smiley tags into ids on send, and opens the
 * text and voice translation panels as dialogs over the chat. Text edits raise a typing tick
 * through the Listener and switch the send and clear buttons on or off. The Listener also receives
 * every outgoing StringMessage, whether typed here or returned by a translation panel. Only one
 * dialog can be open at a time: dialogOpen is set when a panel is shown, cleared by that dialog's
 * dismiss listener, and it blocks button clicks in between. A panel can hand off to the other
 * panel by dismissing itself and posting a request to open the other.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TagStripper;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EditTextHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.ExtendedMessage;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

import java.util.HashMap;
import java.util.Map;

public class ChatInputController3 implements View.OnClickListener {
    private final View rootView;
    private final ChatBaseHost chatHost;
    /**
     * Callbacks for typing ticks and outgoing messages; every use in this class is null-checked
     * except the onSend call in the text panel's send callback.
     */
    private Listener listener;
    private EditText inputText;
    private ImageView sendButton;
    private ImageView clearButton;
    private ImageView translateButton;

    private TranslatePanel translatePanel;
    private TranslateSpeakController speakController;
    private DialogHolder dialogHolder;
    private DialogView dialogView;
    /**
     * True from the moment a translation dialog is requested until its dismiss listener runs;
     * while true, clicks and new show requests are ignored.
     */
    private boolean dialogOpen;

    private final KeyboardListener keyboardListener;
    /**
     * Wall-clock time of the last typing tick sent, used to send at most one tick per second; 0
     * means the next non-empty edit ticks at once.
     */
    private long lastTypingEvent;

    public interface Listener {
        void onTick(int newValue);
        void onMessage(FileAttachment fileAttachment);
        void onSend(StringMessage message);
        CharSequence getText();
    }

    /**
     * Maps a smiley tag's name to its registry id for SpanFormatter.replaceTags, so the outgoing
     * text carries ids rather than tag names.
     */
    private final TagStripper stripper = new TagStripper() {
        @Override
        public String strip(String name) {
            return SmileyRegistry.INSTANCE.getSmileyId(name);
        }
    };

    public ChatInputController3(View rootView, Listener listener, ChatBaseHost host, KeyboardListener keyboardListener) {
        this.rootView = rootView;
        this.listener = listener;
        this.keyboardListener = keyboardListener;
        this.chatHost = host;

        // The views must be found before setupInput, which reads inputText and updates the send
        // button.
        findViews();
        setupInput();
    }

    /**
     * Creates the voice translator on first use and keeps it for later dialogs; its callbacks
     * close the current dialog before acting.
     */
    public TranslateSpeakController getAudioTranslator() {
        if (speakController == null) {
            speakController = new TranslateSpeakController(rootView.getContext(), chatHost.getLabel(), chatHost.getSelection(), new TranslateSpeakController.TranslateSpeakListener() {
                @Override
                public void onSendRecord(ExtendedMessage message) {

                    if (dialogHolder != null)
                        dialogHolder.dismiss();

                    if (listener != null && message != null) {
                        // The input is cleared only when a message is actually handed to the
                        // listener.
                        inputText.setText("");
                        listener.onSend(message);
                    }
                }

                @Override
                public void onHoldTick(int newValue) {
                    if (listener != null)
                        listener.onTick(newValue);
                }

                @Override
                public void onTranslate(final TranslationItem item) {
                    if (dialogHolder != null)
                        dialogHolder.dismiss();

                    // The text panel is opened from a posted runnable instead of directly, because
                    // showTextTranslation returns early while dialogOpen is still true and only
                    // the dismiss listener clears it.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showTextTranslation(item);
                            } catch (Exception e) {
                                AppLogger.logThrowable(e);
                            }
                        }
                    }, 1);
                }

                @Override
                public void onCancel() {
                    if (dialogHolder != null)
                        dialogHolder.dismiss();
                }
            }, keyboardListener);
            speakController.getView();
        }
        return speakController;
    }

    /**
     * Creates the text translator on first use with the selection's profile and the host label,
     * and keeps it; each callback first closes the open dialog.
     */
    public TranslatePanel getTextTranslator() {
        if (translatePanel == null) {
            translatePanel = new TranslatePanel(rootView.getContext(), chatHost.getSelection().getProfile(), chatHost.getLabel(), keyboardListener);
            translatePanel.setCallback(new TranslatePanel.TranslateCallback() {
                @Override
                public void onSend(String inText, final String outText, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x) {

                    if (dialogHolder != null)
                        dialogHolder.dismiss();

                    // Only outText is sent, with smiley tags converted to ids. An empty outText just
                    // closes the dialog.
                    if (!StringUtils.isEmpty(outText)) {
                        inputText.setText("");
                        String messageText = SpanFormatter.replaceTags(SmileSpanFactory.getSmilePattern(), outText, stripper);
                        listener.onSend(new StringMessage(chatHost.getLabel(), messageText));
                    }
                }

                @Override
                public void onTranslationRequested(final TranslationItem item) {

                    if (dialogHolder != null)
                        dialogHolder.dismiss();

                    // The voice panel is opened from a posted runnable, for the same reason as the
                    // hand-off in the voice translator's onTranslate.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showAudioTranslation(item);
                            } catch (Exception e) {
                            }
                        }
                    }, 1);
                }

                @Override
                public void onClose() {
                    if (dialogHolder != null)
                        dialogHolder.dismiss();
                }

                @Override
                public void onActivity(int newValue) {
                    if (listener != null)
                        listener.onTick(newValue);
                }

                @Override
                public void onReplace(String inText, String outText, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x) {
                    if (dialogHolder != null)
                        dialogHolder.dismiss();

                    // Replaces the whole input with outText, renders smiley tags as spans and puts
                    // the cursor at the end.
                    SpannableStringBuilder sb = new SpannableStringBuilder(outText);
                    SpanFormatter.applySpans(sb, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                    inputText.setText(sb);
                    // The cursor goes after the last character of the new text; for example, a
                    // 12-character result leaves the selection at 12.
                    inputText.setSelection(inputText.getText().toString().length());
                }

                @Override
                public void onInsert(String inText, String outText, String sourceCode, String targetCode) {
                    if (dialogHolder != null)
                        dialogHolder.dismiss();

                    // Appends outText to the input's plain string, so only smiley tags are turned
                    // back into spans.
                    SpannableStringBuilder sb = new SpannableStringBuilder(String.format("%s%s", inputText.getText().toString(), outText));
                    SpanFormatter.applySpans(sb, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                    inputText.setText(sb);
                    inputText.setSelection(inputText.getText().toString().length());
                }
            });
            translatePanel.getView();
        }

        return translatePanel;
    }

    /**
     * Makes the panel visible and then focuses the input with the cursor at the end before asking
     * for the keyboard.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * The keyboard is hidden before the panel becomes invisible, and focus is moved off the input.
     */
    public void hide() {
        hideKeyboard();
        rootView.setVisibility(View.INVISIBLE);
    }

    private void findViews() {
        inputText = (EditText)rootView.findViewById(R.id.editText);
        sendButton = (ImageView)rootView.findViewById(R.id.btnSend);
        clearButton = (ImageView)rootView.findViewById(R.id.btnClear);
        translateButton = (ImageView)rootView.findViewById(R.id.btnTranslate);

        // The send button gets its listener only from updateSendButton; the clear button's
        // listener set here is replaced there as soon as setupInput runs.
        clearButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
    }

    private void setupInput() {
        // Caps the input at the app's configured chat length before any text is inserted.
        EditTextHelper.setMaxLength(inputText, inputText.getResources().getInteger(R.integer.max_length_chat_text));

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends onTick(1) only for non-empty text and only when more than 1000 ms have
                // passed since the last tick; for edits at t, t+400 and t+1200, ticks go out at t
                // and t+1200.
                long nowMills = System.currentTimeMillis();
                if (listener != null && nowMills - lastTypingEvent > 1000 && !TextUtils.isEmpty(s) )
                {
                    listener.onTick(1);
                    lastTypingEvent = nowMills;
                }

                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Insert text
        if (listener != null) {
            CharSequence text = listener.getText();
            if (!TextUtils.isEmpty(text)) {
                // Selection indices are -1 when there is no selection, so both are clamped to 0.
                int st = Math.max(inputText.getSelectionStart(), 0);
                int en = Math.max(inputText.getSelectionEnd(), 0);
                // The selection can be reversed; for example, start 5 and end 2 replace the range
                // 2 to 5 and leave the cursor at 2 plus the inserted length.
                int start = Math.min(st, en);
                int end = Math.max(st, en);
                Editable editText = inputText.getText();
                editText.replace(start, end, text, 0, text.length());
                inputText.setText(editText, TextView.BufferType.SPANNABLE);
                inputText.setSelection(start + text.length());
            }
        }

        updateSendButton();

    }

    /**
     * Text that is empty after trimming, such as "   ", shows the light-gray icon and removes the
     * click listeners from send and clear; any other text shows the gray icon and enables both.
     */
    private void updateSendButton() {
        if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
            ImageLoaderHelper.setResourceImage(sendButton, R.drawable.ic_chat_send_light_gray);
            sendButton.setOnClickListener(null);
            clearButton.setOnClickListener(null);
        } else {
            ImageLoaderHelper.setResourceImage(sendButton, R.drawable.ic_chat_send_gray);
            sendButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
        }
    }

    /**
     * The only cleanup is hiding the keyboard; the translators and any open dialog are left as
     * they are.
     */
    public void release() {
        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while a translation dialog is open.
        if (dialogOpen)
            return;

        if (view.getId() == sendButton.getId()) {
            sendMessage();
        } else if (view.getId() == translateButton.getId()) {
            try {
                // A null item opens the text panel with the current input rather than an earlier
                // result.
                showTextTranslation(null);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        } else if (view.getId() == clearButton.getId()) {
            inputText.setText("");
        }
    }

    private void showKeyboard() {
        inputText.setSelection(inputText.getText().toString().length());
        inputText.requestFocus();
        keyboardListener.onShow();
    }

    private void hideKeyboard() {
        keyboardListener.onHide();
        // Moving focus to the translate button takes it away from the input, so the input no
        // longer holds focus while the keyboard is hidden.
        if (inputText.isFocused()) {
            translateButton.requestFocus();
        }
    }

    /**
     * Shows the voice translator in a transparent dialog, either for the current input text or for
     * a given translation item. It does nothing when the program controller reports itself
     * blocked, when there is no current activity, or when a dialog is already open.
     */
    private void showAudioTranslation(TranslationItem item) throws Exception {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        Activity context = ProgramAccess.getProgramController().getCurrentActivity();
        if (dialogOpen || context == null)
            return;
        dialogOpen = true;
        hideKeyboard();
        // The "once" event is logged only while the user-settings flag is unset, and the flag is
        // set right away; the regular show event is logged on every call.
        if (!AppConfig.getInstance().getUserSettings().isTranslateAudioOnce()) {
            AppConfig.getInstance().getUserSettings().setTranslateAudioOnce(true);
            Map<String, String> onceParam = new HashMap<>();
            onceParam.put("Action", "Show translate text audio once");
            Analytics.logEventWithParams("Action Chat", onceParam);
        }
        Map<String, String> showParam = new HashMap<>();
        showParam.put("Action", "Show translate text audio");
        Analytics.logEventWithParams("Action Chat", showParam);
        TranslateSpeakController speak = getAudioTranslator();
        if (item == null) {
            // Without an item, the panel gets the raw input string, an empty second string and the
            // selection's language; unlike the text panel, the smiley tags are not replaced here.
            speak.showTextResult(inputText.getText().toString(), "",
                    chatHost.getSelection().getLanguage());
        } else {
            speak.showTranslationItem(item);
        }

        dialogView = new DialogView(rootView.getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(speak.getView());
        dialogView.setColorScheme(DialogView.ColorScheme.Transparent);
        dialogHolder = DialogHelper.showDialogView((Context) context, dialogView);
        // Dismissing resets the voice translator, clears dialogOpen so that new dialogs can open,
        // and releases the dialog view.
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getAudioTranslator().reset();
                dialogOpen = false;
                dialogHolder = null;
                if (dialogView != null) {
                    dialogView.release();
                    dialogView = null;
                }
            }
        });

    }

    /**
     * Shows the text translator the same way as showAudioTranslation, with the same early exits
     * and flag handling; without an item, it is given the input with smiley tags already replaced
     * by ids.
     */
    private void showTextTranslation(TranslationItem item) throws Exception {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        Activity context = ProgramAccess.getProgramController().getCurrentActivity();
        if (dialogOpen || context == null)
            return;
        dialogOpen = true;
        hideKeyboard();
        if (!AppConfig.getInstance().getUserSettings().isTranslateTextShown()) {
            AppConfig.getInstance().getUserSettings().setTranslateTextShown(true);
            Map<String, String> onceParam = new HashMap<>();
            onceParam.put("Action", "Show translate text once");
            Analytics.logEventWithParams("Action Chat", onceParam);
        }
        Map<String, String> showParam = new HashMap<>();
        showParam.put("Action", "Show translate text");
        Analytics.logEventWithParams("Action Chat", showParam);
        TranslatePanel translate = getTextTranslator();
        if (item == null) {
            translate.showInputText(SpanFormatter.replaceTags(SmileSpanFactory.getSmilePattern(), inputText.getText().toString(), stripper), "",
                    chatHost.getSelection().getLanguage());
        } else {
            translate.showTranslationResponse(item);
        }

        dialogView = new DialogView(rootView.getContext());
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(translate.getView());
        dialogView.setColorScheme(DialogView.ColorScheme.Transparent);
        dialogHolder = DialogHelper.showDialogView((Context) context, dialogView);
        // Unlike the voice dialog, dismissal here does not reset the translator, so it keeps its
        // state for the next time it is shown.
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogOpen = false;
                dialogHolder = null;
                if (dialogView != null) {
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Tells the listener that typing stopped and resets the tick timer, then sends the trimmed
     * text with smiley tags replaced by ids. Blank text sends nothing, and the field is not
     * cleared here.
     */
    private void sendMessage() {
        if (listener != null) {
            lastTypingEvent = 0;
            listener.onTick(0);
            String text = inputText.getText().toString().trim();

            if (!StringUtils.isEmpty(text)) {
                text = SpanFormatter.replaceTags(SmileSpanFactory.getSmilePattern(), text, stripper);
                listener.onSend(new StringMessage(chatHost.getLabel(), text));
            }
        }
    }
}
