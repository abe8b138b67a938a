/*
 * Drives a press-and-hold button for recording voice messages and sends the finished recording as
 * a FileAttachment. On a press it asks for the microphone permission, then starts the HUD; moves
 * report whether the finger is still near the button, and a release or timeout either sends or
 * cancels the recording. The HUD receives events as Insets whose top field carries the event code.
 * The recording and recordStarted flags must both be true before move, release and cancel do
 * anything. The HUD's callbacks turn the button and header back on when the recording is sent,
 * cancelled or closed.
 */
package com.zenvitor.language.android.controllers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ThrottledDispatcher;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class RecordAudioController implements View.OnClickListener, View.OnTouchListener {
    private RecordListener listener;
    private final ProfileSession profile;
    private final ChatBaseHost chatHost;

    private final View rootView;
    private View recordButton;
    private View headerView;
    private TextView recordLabel;
    private ImageView recordIcon;
    private HudRootView hudRoot;

    /**
     * recording follows the button's red or white look; recordStarted is set once the permission
     * is granted for the current press.
     */
    private boolean recording;
    private boolean recordStarted;


    /**
     * Passes activity values to listener.onTick; the values used here are 2 while recording and 0
     * when it ends, and 1000 is given to the dispatcher at construction.
     */
    private final ThrottledDispatcher dispatcher = new ThrottledDispatcher(new ThrottledDispatcher.ValueListener() {
        @Override
        public void onValueChanged(int newValue) {
            if (listener != null)
                listener.onTick(newValue);
        }
    }, 1000);

    public interface RecordListener {

        void onTick(int newValue);

        void onMessage(FileAttachment fileAttachment);

        void onRecordStart();
        void onRecordEnd();
    }

    public RecordAudioController(ProfileSession profile, ChatBaseHost host, View rootView, RecordListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        this.chatHost = host;
        this.profile = profile;
        findViews();
        setupTouch();
        setRecordingState(false);
    }

    private VoiceRecordHud hud;

    /**
     * Creates the recording HUD on first use, tags its files with the host label and sets mode 1,
     * then reuses it for every later recording.
     */
    private VoiceRecordHud getRecorder() {
        if (hud == null) {
            hud = new VoiceRecordHud(profile, hudRoot, ProgramAccess.getContext(), new VoiceRecordHud.HudCallback() {
                @Override
                public void onSend(String path, int durationSeconds, String recordTag, String sentAction) {
                    if (listener != null)
                        listener.onMessage(new FileAttachment(chatHost.getLabel(), path, durationSeconds));
                    recordButton.setEnabled(true);
                    headerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCancel() {
                    if (listener != null)
                        listener.onRecordEnd();
                    recordButton.setEnabled(true);
                    headerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onClosed() {
                    if (listener != null)
                        listener.onRecordEnd();
                    dispatcher.dispatch(0);
                    setRecordingState(false);
                    recordButton.setEnabled(true);
                    headerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTimeout() {
                    // A timeout acts like a release on the button with a ready recording: it sends
                    // the same code 2, and the button stays disabled until onSend or onClosed
                    // turns it back on.
                    if (recording) {
                        setRecordingState(false);
                        getRecorder().stopRecording();
                        Insets insets = new Insets();
                        insets.top = 2;
                        recordButton.setEnabled(false);
                        getRecorder().onRecorderEvent(insets);
                    }
                }

                @Override
                public View getAnchorView() {
                    return null;
                }
            }, profile.getStorage().getAudioDirectory(), false, true, false, false, null);
            hud.setFileTag(chatHost.getLabel());
            hud.setMode(1);
        }
        return hud;
    }

    private float touchSlop;
    /**
     * The slop is computed once as 10% of the screen width, so a 1080-pixel-wide screen gives 108
     * pixels. It is computed again only if that value was 0.
     */
    private float getTouchSlop() {
        if (touchSlop == 0f) {
            touchSlop = DeviceInfo.getScreenWidth() * 0.1f;
        }
        return touchSlop;
    }


    private void findViews() {
        recordButton = this.rootView.findViewById(R.id.btnRecordAudio);
        headerView = this.rootView.findViewById(R.id.txtHeader);
        recordLabel = (TextView) this.rootView.findViewById(R.id.txtRecordAudio);
        recordIcon = (ImageView) this.rootView.findViewById(R.id.imgRecordAudio);
        hudRoot = (HudRootView) this.rootView.findViewById(R.id.viewHud);
    }

    private void setupTouch() {
        recordButton.setOnTouchListener(this);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the selection's player first, then tears down the HUD if it is showing.
     */
    public void cancelRecording() {
        chatHost.getSelection().getPlayer().stop();
        stopRecordingIfActive();
    }

    @Override
    public boolean onTouch(View v, MotionEvent mevent) {

        if (v.getId() == recordButton.getId()) {
            return handleTouch(v, mevent);
        } else {
            return false;
        }
    }

    /**
     * Always returns true so the button consumes the whole gesture and keeps getting the move and
     * release events.
     */
    private boolean handleTouch(final View vRecord, MotionEvent mevent) {
        switch (mevent.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                recordStarted = false;
                // The permission answer can come after the press, so a release before a grant is
                // ignored by the recordStarted check.
                ProgramAccess.getProgramController().getAppServices().requestPermission(ProgramAccess.getProgramController().getCurrentActivity(), PermissionType.RECORD_AUDIO, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(PermissionType permission, boolean granted, boolean blocked) {
                        if (permission == PermissionType.RECORD_AUDIO) {
                            if (granted && !blocked) {
                                recordStarted = true;
                                // When the recorder reports that it cannot be cancelled,
                                // recordStarted stays true but no recording is started, so later
                                // move and release events are still ignored because recording is
                                // false.
                                if (!getRecorder().canCancel()) {
                                    return;
                                }
                                if (listener != null)
                                    listener.onRecordStart();
                                dispatcher.dispatch(2);
                                headerView.setVisibility(View.GONE);
                                setRecordingState(true);
                                Insets insets = new Insets();
                                insets.top = 0;
                                getRecorder().onRecorderEvent(insets);
                            }
                        }
                    }
                });
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!recording || !recordStarted) {
                    break;
                }

                setRecordingState(false);
                getRecorder().stopRecording();
                Insets insets = new Insets();
                // A release counts as on the button if it falls within the button's bounds widened
                // by the slop on each side; for example, with a 200-pixel-wide button and a
                // 108-pixel slop, any x from -108 to 308 counts.
                if (mevent.getX() >= -getTouchSlop()
                        && mevent.getY() >= -getTouchSlop()
                        && mevent.getX() <= (vRecord.getWidth() + getTouchSlop())
                        && mevent.getY() <= (vRecord.getHeight() + getTouchSlop())) {

                    // A ready recording sends code 2 and disables the button until a HUD callback
                    // re-enables it; otherwise the recording ends with code 1 and the header is
                    // shown again.
                    if (getRecorder().isRecordReady()) {
                        insets.top = 2;
                        recordButton.setEnabled(false);
                    } else {
                        if (getRecorder().hasRecording()) {
                            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
                        }
                        if (listener != null)
                            listener.onRecordEnd();

                        insets.top = 1;
                        headerView.setVisibility(View.VISIBLE);
                    }
                    getRecorder().onRecorderEvent(insets);
                } else {
                    // Releasing away from the button always ends the recording with code 1.
                    insets.top = 1;
                    getRecorder().onRecorderEvent(insets);
                    headerView.setVisibility(View.VISIBLE);
                    if (listener != null)
                        listener.onRecordEnd();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!recording || !recordStarted) {
                    break;
                }

                dispatcher.dispatch(2);

                Insets insets = new Insets();
                if (mevent.getX() >= -getTouchSlop()
                        && mevent.getY() >= -getTouchSlop()
                        && mevent.getX() <= (vRecord.getWidth() + getTouchSlop())
                        && mevent.getY() <= (vRecord.getHeight() + getTouchSlop())) {
                    // Every move inside the recording sends code 3, with right set to 0 while the
                    // finger is near the button and 1 once it has left.
                    insets.top = 3;
                    insets.right = 0;
                    getRecorder().onRecorderEvent(insets);
                } else {
                    insets.top = 3;
                    insets.right = 1;
                    getRecorder().onRecorderEvent(insets);
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (recording && recordStarted) {
                    dispatcher.dispatch(0);
                    setRecordingState(false);
                    Insets insets = new Insets();
                    insets.top = 1;//action cancelled
                    getRecorder().onRecorderEvent(insets);
                    headerView.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onRecordEnd();
                }
                break;
            }
        }
        return true;
    }

    private void setRecordingState(boolean recording) {
        this.recording = recording;
        if (this.recording) {
            recordLabel.setTextColor(ProgramAccess.getColor(R.color.lrp_white));
            ImageLoaderHelper.setResourceImage(recordIcon, R.drawable.ic_chat_hold_to_record_white);
            recordButton.setBackgroundResource(R.drawable.btn_chat_red);
        } else {
            recordLabel.setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
            ImageLoaderHelper.setResourceImage(recordIcon, R.drawable.ic_chat_hold_to_record_red);
            recordButton.setBackgroundResource(R.drawable.btn_bordered_white);
        }
    }

    /**
     * Returns true only if a visible HUD was reset and the idle state restored; otherwise it
     * changes nothing and returns false.
     */
    private boolean stopRecordingIfActive() {
        if (hud != null && hud.isShown()) {
            hud.reset();
            setRecordingState(false);
            dispatcher.dispatch(0);
            recordButton.setEnabled(true);
            headerView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onRecordEnd();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
