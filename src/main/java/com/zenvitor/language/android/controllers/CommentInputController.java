/*
 * Runs a comment box that lets the user answer a chat item either by typing or by recording voice.
 * The view is inflated on the first getView call, which also builds a record controller and a text
 * controller over two panels and applies the starting input mode. The two mode buttons switch
 * which panel is shown, and the close button reports a cancel. Callbacks from the record and text
 * controllers come back here: the result is stored on the chat item, analytics events are logged
 * and the CommentInputListener is told.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.TextSource;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.FeedbackButtonStyler;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.LessonChatHost;

import java.util.HashMap;
import java.util.Map;

public class CommentInputController implements View.OnClickListener, RecordAudioController.RecordListener, ChatInputController3.Listener {

    private Context context;
    private View rootView;
    private View textButton;
    private View audioButton;
    private View closeButton;
    private RecordAudioController recordController;
    private ChatEnums.InputMode inputType = ChatEnums.InputMode.TEXT;
    private ChatInputController3 textController;
    /**
     * Maps each input mode to its toggle button and to the bubble side used when styling that
     * button. Only TEXT and AUDIO are ever put in.
     */
    private Map<ChatEnums.InputMode, Pair<FeedbackButtonStyler.BubbleSide, View>> typeViews;
    private ChatItem message;
    private ChatBaseHost chat;
    private KeyboardListener viewHelper;
    private CommentInputListener listener;

    public interface CommentInputListener
    {
        void onCancel();
        void onVoiceSent(FileAttachment attachment, ChatItem message);
        void onTextSent(StringMessage text, ChatItem message);
    }

    public CommentInputController(Context context, CommentInputListener listener, ChatItem message, ChatBaseHost chat, KeyboardListener viewHelper, ChatEnums.InputMode inputMode) {
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.chat = chat;
        this.viewHelper = viewHelper;
        typeViews = new HashMap<ChatEnums.InputMode, Pair<FeedbackButtonStyler.BubbleSide, View>>();
        inputType = inputMode;
    }

    public View getView()
    {
        // rootView is assigned before initViews runs. This matters because initViews calls getView
        // again, and with the field already set it gets the same view instead of inflating
        // another.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_cell_comment, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        textButton = getView().findViewById(R.id.btnInputText);
        audioButton = getView().findViewById(R.id.btnInputAudio);
        closeButton = getView().findViewById(R.id.btnClose);

        typeViews.put(ChatEnums.InputMode.TEXT, new Pair<>(FeedbackButtonStyler.BubbleSide.LEFT,
                getView().findViewById(R.id.btnInputText)));
        typeViews.put(ChatEnums.InputMode.AUDIO, new Pair<>(FeedbackButtonStyler.BubbleSide.RIGHT,
                getView().findViewById(R.id.btnInputAudio)));

        // Both controllers are created here, so reset and setInputMode must not be called before
        // the first getView.
        recordController = new RecordAudioController(chat.getSelection().getProfile(), chat, getView().findViewById(R.id.pnlRecord), this);
        textController = new ChatInputController3(getView().findViewById(R.id.pnlText), this, chat, viewHelper);
    }

    private void bindListeners() {
        textButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Applied last, once typeViews and both controllers exist, because setInputMode reads all
        // of them.
        setInputMode(inputType);
    }

    public void reset() {
        recordController.cancelRecording();
        textController.release();
    }

    @Override
    public void onClick(View v) {
        // Clicking the button of the mode that is already active returns early, so the styling and
        // panels are not redone.
        if (v.getId() == audioButton.getId()) {
            if (inputType == ChatEnums.InputMode.AUDIO)
                return;
            setInputMode(ChatEnums.InputMode.AUDIO);
        } else if (v.getId() == textButton.getId()) {
            if (inputType == ChatEnums.InputMode.TEXT)
                return;
            setInputMode(ChatEnums.InputMode.TEXT);
        } else if (v.getId() == closeButton.getId()) {
            if (listener != null)
                listener.onCancel();
        }
    }

    public void setInputMode(ChatEnums.InputMode inputMode) {
        inputType = inputMode;
        // Every button is styled inactive first, then the chosen one active, so only one looks
        // selected. The map lookup returns null for any mode other than TEXT or AUDIO, so only
        // those two may be passed.
        resetIndicators();
        Pair<FeedbackButtonStyler.BubbleSide, View> bubbleFacing = typeViews.get(inputMode);
        FeedbackButtonStyler.instance.styleFeedbackButton(inputMode, bubbleFacing.second, true, bubbleFacing.first);
        switch (inputType) {
            case TEXT:
                recordController.hide();
                textController.show();
                break;
            case AUDIO:
                textController.hide();
                recordController.show();
                break;
        }
    }

    private void resetIndicators() {
        for (Map.Entry<ChatEnums.InputMode, Pair<FeedbackButtonStyler.BubbleSide, View>> entry : typeViews.entrySet()) {
            Pair<FeedbackButtonStyler.BubbleSide, View> bubbleFacing = entry.getValue();
            FeedbackButtonStyler.instance.styleFeedbackButton(entry.getKey(), bubbleFacing.second, false, bubbleFacing.first);
        }
    }

    @Override
    public void onMessage(FileAttachment attachment) {
        // The recorded audio is attached to the chat item before the listener is called, so
        // onVoiceSent receives an item that already holds the attachment.
        message.setAttachment(attachment);

        // While get-started is not complete, an extra "Give feedback once" event is logged and the
        // first-time setting is turned on. The plain "Give feedback" event below is logged on
        // every send.
        if ( !AppConfig.getInstance().getUserSettings().isGetStartedComplete() ) {
            AppConfig.getInstance().getUserSettings().setFirstTime( true );
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Give feedback once");
            params.put("Feedback Type", "Voice Feedback");
            Analytics.logEventWithParams("Action Chat", params);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Give feedback");
        params.put("Feedback Type", "Voice Feedback");
        Analytics.logEventWithParams("Action Chat", params);

        if(listener != null)
            listener.onVoiceSent(attachment, message);
    }

    @Override
    public void onRecordStart() {
        // Both mode buttons stay disabled for the length of a recording, so the panel cannot be
        // switched mid-record; onRecordEnd turns them back on.
        textButton.setEnabled(false);
        audioButton.setEnabled(false);
    }

    @Override
    public void onRecordEnd() {
        textButton.setEnabled(true);
        audioButton.setEnabled(true);
    }

    @Override
    public void onTick(int ticks) {
        // Progress is forwarded only for an item with a positive id. For example, id 42 with 3
        // ticks calls setProgress(3, 42), while id 0 forwards nothing.
        if (chat != null && message != null && message.getMessageId() > 0)
            chat.setProgress(ticks, message.getMessageId());
    }

    @Override
    public CharSequence getText() {
        // Answers the text controller's request for text. It gives the item's plain text when the
        // item is a TextSource, and null otherwise.
        return message instanceof TextSource ? ((TextSource) message).getPlainText() : null;
    }

    @Override
    public void onSend(StringMessage strMessage) {

        if ( !AppConfig.getInstance().getUserSettings().isGetStartedComplete() ) {
            AppConfig.getInstance().getUserSettings().setFirstTime( true );
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Give feedback once");
            params.put("Feedback Type", "Text Feedback");
            Analytics.logEventWithParams("Action Chat", params);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Give feedback");
        params.put("Feedback Type", "Text Feedback");
        Analytics.logEventWithParams("Action Chat", params);

        if (chat instanceof LessonChatHost) {
            ((LessonChatHost)chat).getLessonController();
        }

        // The string is stored on the item before onTextSent is called, the same way onMessage
        // stores the attachment for audio.
        message.setStringMessage(strMessage);
        if(listener != null)
            listener.onTextSent(strMessage, message);
    }
}
