/*
 * Shows the panel for a finished voice recording: a play toggle, send and cancel buttons, and
 * optional text and comment fields that are revealed on demand and can take smileys from a dialog.
 * Clicks all arrive in onClick and are turned into Listener callbacks; the owner drives the
 * pulsing mic icon back through startPlayback, stopPlayback and reset. Each field's last known
 * selection is kept in fields, refreshed on focus, on tap and before the smiley dialog opens,
 * because the dialog takes focus away. onSmileSelected then inserts at that stored range in
 * whichever field mode names, and on send each visible, non-empty field is trimmed and formatted
 * with smileConverter.
 */
package com.zenvitor.language.android.ui.custom;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TagStripper;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;

import java.lang.ref.SoftReference;

public class ControlHudVoicePlay extends RelativeLayout implements View.OnClickListener, ControlSmiles.OnSmileSelectListener {

    /**
     * Callbacks for the owner; onSend gets null for a field that is hidden or blank after
     * trimming.
     */
    public interface Listener {
        void onPlayStart();
        void onSend(String text, String comment);
        void onPlayStop();
        void onCancel();
        void onTextAdded();
        void onCommentAdded();
    }

    /**
     * Which field the open smiley dialog writes into; set by the two smiley buttons just before
     * the dialog is shown.
     */
    private enum InputMode {
        TEXT,
        COMMENT
    }

    private Listener listener;
    private ScrollView scrollView;
    private View clearTextButton;
    private View clearCommentButton;
    private ImageView micProgress;
    private AnimatorSet animator;
    private RelativeLayout playButton;
    private ImageButton okButton;
    private ImageButton cancelButton;
    private EditText commentInput;
    private View addCommentButton;
    private View commentPanel;
    private View smilesCommentButton;
    /**
     * Stored selection of the comment field, possibly reversed (start after end); onSmileSelected
     * orders it with min and max before use.
     */
    private int commentSelectionStart;
    private int commentSelectionEnd;
    private EditText textInput;
    private TextView addTextButton;
    private View inputTextPanel;
    private View smilesButton;
    private boolean playing;
    private boolean showInputText;
    private KeyboardListener keyboardHolder;
    private DialogHolder smilesDialog;
    private DialogView dialogView;
    private int textSelectionStart;
    private int textSelectionEnd;
    /**
     * Held softly so the smiley grid can be reclaimed under memory pressure; getControlSmiles
     * rebuilds it once the reference has been cleared.
     */
    private SoftReference<ControlSmiles> cachedSmiles = new SoftReference<>(null);
    /**
     * Hands SpanFormatter the registry id for each smile tag it meets while the outgoing text is
     * built.
     */
    private final TagStripper smileConverter = new TagStripper() {
        @Override
        public String strip(String smileTag) {
            return SmileyRegistry.INSTANCE.getSmileyId(smileTag);
        }
    };

    private InputMode mode;

    public ControlHudVoicePlay(Context context) {
        this(context, null);
    }

    public ControlHudVoicePlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlHudVoicePlay(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Creates the smiley control on first use or after it was collected, wiring this view as its
     * select listener so choices land in onSmileSelected.
     */
    public ControlSmiles getControlSmiles(){
        if (cachedSmiles.get() == null) {
            ControlSmiles controlSmiles = new ControlSmiles(ProgramAccess.getContext());
            controlSmiles.setListener(this);
            cachedSmiles = new SoftReference<>(controlSmiles);
        }
        return cachedSmiles.get();
    }

    @Override
    public void onSmileSelected(String smiley) {
        // mode is read once so the try body and the catch agree on which field's stored selection
        // is used.
        boolean isComment = mode == InputMode.COMMENT;

        try {
            EditText inputText = isComment ? commentInput : textInput;
            // Example: a stored selection of 5..2 becomes start 2 and end 5, and the smiley
            // replaces those three characters; an equal pair such as 4..4 is a plain insert at 4.
            int selectionStart = isComment ? Math.min(commentSelectionStart, commentSelectionEnd) : Math.min(textSelectionStart, textSelectionEnd);
            int selectionEnd = isComment ? Math.max(commentSelectionStart, commentSelectionEnd) : Math.max(textSelectionStart, textSelectionEnd);

            SpannableStringBuilder content = new SpannableStringBuilder(inputText.getText());
            if (selectionStart == selectionEnd) {
                content.insert(selectionStart, smiley);
            } else {
                content.replace(selectionStart, selectionEnd, smiley);
            }

            // The span is sized to the text_18 dimension; when the registry returns no span the
            // smiley stays as plain characters.
            ImageSpan imageSpan = SmileyRegistry.createSpan(smiley, ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_18));

            if (imageSpan != null) {
                // The span covers exactly the inserted characters: with "hi" and the cursor at 2,
                // a two-character smiley occupies 2..4.
                content.setSpan(imageSpan, selectionStart, selectionStart + smiley.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            inputText.setText(content, EditText.BufferType.SPANNABLE);

            // The cursor moves past the smiley, to 4 in the example above, and the field is
            // refocused so typing continues after it.
            int targetPosition = selectionStart + smiley.length();
            inputText.setSelection(targetPosition, targetPosition);
            inputText.requestFocus();

            if (keyboardHolder != null)
                keyboardHolder.onShow();
        } catch (Exception ex) {
            // Any failure, such as a stored offset beyond the current text length, resets that
            // field's stored selection to 0 so the next pick inserts at the start.
            if (isComment) {
                commentSelectionStart = commentSelectionEnd = 0;
            } else {
                textSelectionStart = textSelectionEnd = 0;
            }
        }

        // Reached on success and on failure alike, so the dialog closes after every pick; its
        // dismiss listener then clears the dialog state.
        if (smilesDialog != null) {
            smilesDialog.dismiss();
        }
    }

    public void setKeyboardHolder(KeyboardListener keyboard) {
        keyboardHolder = keyboard;
    }

    /**
     * Taller when the add-text and add-comment buttons are meant to be shown, matching the
     * showInputText branch of updateVisibility.
     */
    public int getSimpleHeight() {
        if (showInputText)
            return ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.input_audio_height_play_with_add_text);
        return ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.input_audio_height_play);
    }

    public int getHeightWithText() {
        return ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.input_audio_height_play_with_text_field);
    }

    public int getHeightWithComment() {
        return ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.input_audio_height_play_with_comment_field);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setListeners();
    }

    private void findViews() {
        micProgress = (ImageView) findViewById(R.id.imgMicProgress);
        playButton = (RelativeLayout) findViewById(R.id.btnPlay);
        okButton = (ImageButton) findViewById(R.id.btnOk);
        cancelButton = (ImageButton) findViewById(R.id.btnCancel);
        addCommentButton = findViewById(R.id.btnAddComment);
        commentPanel = findViewById(R.id.pnlInputComment);
        smilesCommentButton = findViewById(R.id.btnSmilesComment);
        commentInput = (EditText) findViewById(R.id.etxtInputComment);
        textInput = (EditText) findViewById(R.id.etxtInputText);
        addTextButton = (TextView) findViewById(R.id.btnAddText);
        inputTextPanel = findViewById(R.id.pnlInputText);
        smilesButton = findViewById(R.id.btnSmiles);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        clearTextButton = findViewById(R.id.btnClearText);
        clearCommentButton = findViewById(R.id.btnClearComment);
    }

    private void setListeners() {
        playButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);
        clearCommentButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addCommentButton.setOnClickListener(this);
        smilesButton.setOnClickListener(this);
        smilesCommentButton.setOnClickListener(this);
        textInput.setOnClickListener(this);
        commentInput.setOnClickListener(this);

        // Focus gained by keyboard or by requestFocus also records the cursor, so a smiley picked
        // later goes where the user left off.
        textInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textSelectionStart = textInput.getSelectionStart();
                    textSelectionEnd = textInput.getSelectionEnd();

                    if (keyboardHolder != null) {
                        keyboardHolder.onShow();
                    }
                }
            }
        });

        commentInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    commentSelectionStart = commentInput.getSelectionStart();
                    commentSelectionEnd = commentInput.getSelectionEnd();

                    if (keyboardHolder != null) {
                        keyboardHolder.onShow();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == playButton.getId()) {
            // playing is flipped before the callback, so the listener sees the new state;
            // startPlayback animates only while playing is true.
            if (playing) {
                playing = !playing;
                if (listener != null)
                    listener.onPlayStop();
            } else {
                playing = !playing;
                if (listener != null)
                    listener.onPlayStart();
            }
        } else if (view.getId() == okButton.getId()) {
            // Both texts are read before the fields are cleared, and the fields are cleared even
            // when no listener is set.
            if (listener != null)
                listener.onSend(getSendText(), getSendComment());
            textInput.setText("");
            commentInput.setText("");
        } else if (view.getId() == cancelButton.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (view.getId() == addTextButton.getId()) {
            addTextButton.setVisibility(View.GONE);
            // The panel is widened to the screen width minus the indent_30 margin before it
            // becomes visible.
            inputTextPanel.getLayoutParams().width = AppInfo.DeviceInfo.getScreenWidth() - ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.indent_30);
            inputTextPanel.requestLayout();
            inputTextPanel.setVisibility(View.VISIBLE);
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();

            if (listener != null)
                listener.onTextAdded();

            // The scroll waits 100 ms so the panel just shown and re-laid-out is measured and
            // fullScroll reaches its bottom.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 100);
        } else if (view.getId() == smilesButton.getId()) {
            mode = InputMode.TEXT;
            textSelectionStart = textInput.getSelectionStart();
            textSelectionEnd = textInput.getSelectionEnd();
            showSmilesDialog();
        } else if (view.getId() == smilesCommentButton.getId()) {
            commentSelectionStart = commentInput.getSelectionStart();
            commentSelectionEnd = commentInput.getSelectionEnd();
            mode = InputMode.COMMENT;
            showSmilesDialog();
        }
        else if (view.getId() == addCommentButton.getId()) {
            addCommentButton.setVisibility(View.GONE);
            commentPanel.getLayoutParams().width = AppInfo.DeviceInfo.getScreenWidth() - ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.indent_30);
            commentPanel.requestLayout();
            commentPanel.setVisibility(View.VISIBLE);
            // The text field is made unfocusable while the comment panel appears so focus cannot
            // settle on it; the delayed task focuses the comment field first and only then
            // restores focusability.
            textInput.setFocusable(false);

            if (listener != null)
                listener.onCommentAdded();

            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    commentInput.requestFocus();
                    textInput.setFocusable(true);
                    textInput.setFocusableInTouchMode(true);
                }
            }, 100);
        }
        else if (view.getId() == textInput.getId()){
            textSelectionStart = textInput.getSelectionStart();
            textSelectionEnd = textInput.getSelectionEnd();
        } else if (view.getId() == commentInput.getId()){
            commentSelectionStart = commentInput.getSelectionStart();
            commentSelectionEnd = commentInput.getSelectionEnd();
        } else if (view.getId() == clearTextButton.getId()){
            textInput.setText("");
        } else if (view.getId() == clearCommentButton.getId()){
            commentInput.setText("");
        }
    }

    /**
     * Returns null when the text panel is hidden or holds only whitespace; otherwise the trimmed
     * text formatted with the smile set and smileConverter.
     */
    private String getSendText() {
        String result = null;
        if (inputTextPanel.getVisibility() == View.VISIBLE) {
            String text = textInput.getText().toString().trim();
            if (!StringUtils.isEmpty((CharSequence) text)) {
                result = SpanFormatter.format(SmileSpanFactory.getSmiles(), text, smileConverter);
            }
        }
        return result;
    }

    private String getSendComment() {
        String result = null;
        if (commentPanel.getVisibility() == View.VISIBLE) {
            String text = commentInput.getText().toString().trim();
            if (!StringUtils.isEmpty((CharSequence) text)) {
                result = SpanFormatter.format(SmileSpanFactory.getSmiles(), text, smileConverter);
            }
        }
        return result;
    }

    /**
     * Opens at most one dialog: it returns when no activity is current or while a dialog or its
     * view is still held, and both are cleared only by the dismiss listener.
     */
    private void showSmilesDialog() {
        Activity activity = ProgramAccess.getController().getCurrentActivity();
        if (activity == null)
            return;
        if (smilesDialog != null)
            return;
        if (dialogView != null)
            return;

        // The keyboard is hidden while the grid is up; the Cancel button below and a successful
        // pick show it again.
        if (keyboardHolder != null)
            keyboardHolder.onHide();

        dialogView = new DialogView(ProgramAccess.getContext());
        dialogView.setContent(getControlSmiles());
        dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns focus to the field the dialog was opened for.
                if (mode == InputMode.TEXT)
                    textInput.requestFocus();
                else
                    commentInput.requestFocus();

                if (keyboardHolder != null){
                    keyboardHolder.onShow();
                }
            }
        });

        smilesDialog = DialogHelper.showDialogView((Context) activity, dialogView);
        // Clearing both references here reopens the guards above, and the view is released before
        // it is dropped.
        smilesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                smilesDialog = null;
                if (dialogView != null) {
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Cancels any running pulse and starts a new one with the fade-out step; nothing animates
     * unless playing is already true.
     */
    public void startPlayback() {
        cancelAnimation();
        animatePlayback(true);
    }

    /**
     * Clears playing so a chain that is still running stops at its next step, and puts the icon
     * back to full opacity.
     */
    public void stopPlayback() {
        playing = false;
        cancelAnimation();
    }

    /**
     * Alternates 400 ms fade-out and fade-in steps on the mic icon, each step's callback starting
     * the opposite one; once playing is false the next call does nothing, ending the loop.
     */
    private void animatePlayback(final boolean animate) {
        if (playing) {
            if (animate) {
                animator = AnimationHelper.fadeOutProgressAnimator(micProgress, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        animatePlayback(!animate);
                        // When playback stopped mid-pulse, the icon is posted back to full opacity
                        // so it does not stay faded.
                        if (!playing) {
                            micProgress.post(new Runnable() {
                                @Override
                                public void run() {
                                    micProgress.setAlpha(1.f);
                                }
                            });
                        }
                    }
                });
            } else {
                animator = AnimationHelper.fadeInProgressAnimator(micProgress, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        animatePlayback(!animate);
                        if (!playing) {
                            micProgress.post(new Runnable() {
                                @Override
                                public void run() {
                                    micProgress.setAlpha(1.f);
                                }
                            });
                        }
                    }
                });
            }

            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * animator is nulled after cancel so the field only ever holds the step currently running.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        micProgress.setAlpha(1.0f);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns to the idle state: not playing, icon opaque, both input panels hidden and the add
     * buttons shown or hidden per showInputText.
     */
    public void reset() {
        playing = false;
        cancelAnimation();
        updateVisibility();
    }

    private void updateVisibility() {
        if (showInputText) {
            addTextButton.setVisibility(View.VISIBLE);
            inputTextPanel.setVisibility(View.GONE);
            addCommentButton.setVisibility(View.VISIBLE);
            commentPanel.setVisibility(View.GONE);
        } else {
            addTextButton.setVisibility(View.GONE);
            inputTextPanel.setVisibility(View.GONE);
            commentPanel.setVisibility(View.GONE);
            addCommentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag only; it takes effect on the next reset and in getSimpleHeight.
     */
    public void setShowInputText(boolean showInputText) {
        this.showInputText = showInputText;
    }
}
