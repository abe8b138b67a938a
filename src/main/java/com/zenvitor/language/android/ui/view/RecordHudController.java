/*
 * Turns hold-to-record gestures into calls on a lazily created VoiceRecordHud, which shows its HUD
 * inside hudRoot. Each touch is tested against the button's screen rectangle widened by a slop,
 * and the action picks an Insets value whose top field goes to onRecorderEvent. Recording goes
 * ahead only after the audio permission callback sets recording and the HUD allows it; the button
 * then takes its active look. The HUD's callbacks re-enable the button and hand finished files to
 * the RecordResultListener. A MediaRequest serves as the Player for PlayerProvider.
 */
package com.zenvitor.language.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.audio.PlayerProvider;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.VoiceRecordHud;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.media.MediaRequest;

import java.io.File;

class RecordHudController implements PlayerProvider {


    private final ProfileSession profile;
    private final RecordResultListener resultListener;
    /**
     * Handed to the HUD as its file tag when the HUD is first created.
     */
    private String lessonKey;
    private VoiceRecordHud recorder;
    /**
     * Created once in the constructor and returned by getPlayer.
     */
    private MediaRequest mediaRecorder;
    private View hudContent;
    private final HudViewProvider viewProvider;
    private final StateListener stateListener;
    private final View hudRoot;
    /**
     * The permission callback sets recording, and setRecordActive sets recordActive; MOVE, UP and
     * CANCEL are ignored unless both are true.
     */
    private boolean recording;
    /**
     * Stays zero until first read and then holds a tenth of the screen width; see getTouchSlop.
     */
    private float touchSlop;
    private boolean recordActive;

    private String getLessonKey() {
        return lessonKey;
    }

    private ProfileSession getProfile() {
        return profile;
    }

    private HudRootView getHudRoot() {
        return (HudRootView)hudRoot;
    }

    RecordHudController(ProfileSession profile, View hudRoot, String lessonKey, HudViewProvider viewProvider,
                        StateListener stateListener, RecordResultListener resultListener) {
        this.hudRoot = hudRoot;
        this.profile = profile;
        this.resultListener = resultListener;
        this.lessonKey = lessonKey;
        this.viewProvider = viewProvider;
        this.stateListener = stateListener;
        this.mediaRecorder = new MediaRequest();
    }

    // region Touch handler
    void handleTouch(View v, MotionEvent event) {
        // Compares raw screen coordinates with the view's screen rectangle, widened by the slop on
        // every side, so the test does not depend on the button's parent.
        final Rect rect = ViewUtils.getScreenRect(v);
        boolean isTouchInside = event.getRawX() >= rect.left - getTouchSlop()
                && event.getRawY() >= rect.top - getTouchSlop()
                && event.getRawX() <= rect.right + getTouchSlop()
                && event.getRawY() <= rect.bottom + getTouchSlop();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared at the start of every gesture, so a grant from an earlier gesture does
                // not count before the new permission answer.
                recording = false;
                ProgramAccess.getProgramController().getAppServices().requestPermission(
                        ProgramAccess.getProgramController().getCurrentActivity(),
                        PermissionType.RECORD_AUDIO, new PermissionCallback() {
                            @Override
                            public void onPermissionResult(PermissionType reqestCode, boolean isGranted, boolean isDenied) {
                                if (reqestCode != PermissionType.RECORD_AUDIO || !isGranted || isDenied)
                                    return;
                                // Set even when canCancel refuses. recordActive then stays false,
                                // which still blocks the later events.
                                recording = true;
                                if (!getRecordController().canCancel())
                                    return;
                                notifyState(2);
                                setRecordActive(true);
                                // The first event of a new recording carries top 0.
                                Insets insets = new Insets();
                                insets.top = 0;
                                getRecordController().onRecorderEvent(insets);
                            }
                        });
                break;
            case MotionEvent.ACTION_MOVE:
                if (!recordActive || !recording)
                    break;
                // Each move sends top 3, with right 0 inside the slop area and 1 outside.
                notifyState(2);
                Insets insets = new Insets();
                insets.top = 3;
                insets.right = isTouchInside ? 0 : 1;
                getRecordController().onRecorderEvent(insets);
                break;
            case MotionEvent.ACTION_UP:
                if (!recordActive || !recording)
                    break;

                // The active look is cleared and recording stopped before the event is chosen. A
                // ready record released inside sends top 2 and disables the button. An unready
                // record released inside sends top 1, with a short-sound toast when some recording
                // exists, and any release outside also sends top 1.
                setRecordActive(false);
                getRecordController().stopRecording();
                insets = new Insets();
                if (isTouchInside) {
                    if (getRecordController().isRecordReady()) {
                        insets.top = 2;
                        // The button stays disabled until the HUD calls onSend, onCancel or
                        // onClosed, each of which enables it again.
                        getRecordButton().setEnabled(false);
                    } else {
                        if (getRecordController().hasRecording())
                            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getContext().getResources()
                                    .getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
                        insets.top = 1;
                    }

                    getRecordController().onRecorderEvent(insets);
                } else {
                    insets.top = 1;
                    getRecordController().onRecorderEvent(insets);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!recordActive || !recording)
                    break;
                // A cancelled gesture sends state 0, clears the active look and sends top 1.
                notifyState(0);
                setRecordActive(false);
                insets = new Insets();
                insets.top = 1;
                getRecordController().onRecorderEvent(insets);
                break;
        }
    }

    private void notifyState(int state) {
        if (stateListener != null)
            stateListener.onStateChanged(state);
    }

    /**
     * Swaps the icon and the button background between the active and idle looks; the icon is
     * optional because the provider may return null.
     */
    private void setRecordActive(boolean recordActive) {
        this.recordActive = recordActive;
        if (recordActive) {
            if(getRecordIcon() != null)
                ImageLoaderHelper.setResourceImage(getRecordIcon(), com.zenvitor.language.android.R.drawable.ic_chat_hold_to_record_white);
            getRecordButton().setBackgroundResource(R.drawable.record_circle_shape_active);
        } else {
            if(getRecordIcon() != null)
                ImageLoaderHelper.setResourceImage(getRecordIcon(), com.zenvitor.language.android.R.drawable.ic_chat_hold_to_record_red);
            getRecordButton().setBackgroundResource(R.drawable.record_circle_shape);
        }
    }

    /**
     * Builds the HUD on first use with the audio directory and the lesson key, so the profile's
     * storage must be available then; later calls return the same instance.
     */
    private VoiceRecordHud getRecordController() {
        if (recorder == null) {
            recorder = new VoiceRecordHud(getProfile(), getHudRoot(), ProgramAccess.getContext(), new VoiceRecordHud.HudCallback() {
                @Override
                public void onSend(String fileName, int duration, String transcription, String transcriptionTranslate) {
                    getRecordButton().setEnabled(true);
                    if (resultListener != null) {
                        resultListener.onRecordFinished(fileName, duration, transcription, transcriptionTranslate);
                    }
                }

                @Override
                public View getAnchorView() {
                    // Each anchor request rebuilds the HUD root's content through createHudView.
                    return createHudView(getHudRoot().getContext());
                }

                @Override
                public void onCancel() {
                    getRecordButton().setEnabled(true);
                }

                @Override
                public void onClosed() {
                    setRecordActive(false);
                    getRecordButton().setEnabled(true);
                }

                @Override
                public void onTimeout() {
                    // Acts only while the button is active. It ends the recording and sends the
                    // same top 2 event as a ready release, disabling the button until the HUD
                    // reports back.
                    if (recordActive) {
                        setRecordActive(false);
                        recorder.stopRecording();
                        Insets insets = new Insets();
                        insets.top = 2;
                        getRecordButton().setEnabled(false);
                        recorder.onRecorderEvent(insets);
                    }
                }
            }, getAudioDirectory(), false, false, null, 1, 3);
            recorder.setFileTag(getLessonKey());
            recorder.setMode(1);
        }
        return recorder;
    }


    @SuppressLint("ClickableViewAccessibility")
    private View createHudView(Context ctx) {
        // Clears the root, routes its touches to the HUD object and drops any click listener
        // before adding the content.
        final HudRootView hudRoot = getHudRoot();

        hudRoot.removeAllViews();
        hudRoot.setOnTouchListener(recorder);
        hudRoot.setOnClickListener(null);

        // The content is inflated once and reused; it is added back after removeAllViews has
        // detached it.
        if (hudContent == null)
            hudContent = LayoutInflater.from(ctx).inflate(com.zenvitor.language.android.R.layout.lesson_hudview, hudRoot, false);
        hudRoot.addView(hudContent);
        return hudContent;
    }
    // endregion Touch handler

    private File getAudioDirectory() {
        return getProfile().getStorage().getAudioDirectory();
    }

    private float getTouchSlop() {
        // Computed on first use because the field starts at zero; a 720-pixel-wide screen gives
        // 72.
        if (touchSlop == 0)
            touchSlop = AppInfo.DeviceInfo.getScreenWidth() * 0.1f;
        return touchSlop;
    }

    private View getRecordButton() {
        return viewProvider.getButton();
    }

    private ImageView getRecordIcon() {
        return viewProvider.getIcon();
    }

    @Override
    public Player getPlayer() {
        return this.mediaRecorder;
    }

    /**
     * Supplies the record button and an optional icon; getIcon may return null.
     */
    public interface HudViewProvider {
        View getButton();

        ImageView getIcon();
    }

    /**
     * Receives the file name, the duration, and the transcription with its translation when the
     * HUD sends a recording.
     */
    public interface RecordResultListener {
        void onRecordFinished(String file, int duration, String text, String textTrans);
    }

    /**
     * Receives the state numbers passed to notifyState.
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

}
