/*
 * Outgoing-call screen that hosts either a voice panel or a video panel inside one FrameLayout and
 * switches between them. Both panels are created lazily and kept. Their listeners turn button
 * presses into callInfo toggles, a hang-up on OutgoingHangUpListener, or a mode switch. The panel
 * on show is tracked in mode: onResume picks the starting mode from callInfo or restores the last
 * one, and call-state changes go to the current panel. setCallInfo must be called before the
 * panels are built, because both constructors receive callInfo.
 */
package com.zenvitor.language.android.agora;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FragmentVoipOutgoing extends Fragment implements CallStateListener {
    private enum CallMode {Voice, Video}
    private ActivityRinging.CallAudio callInfo;
    private OutgoingHangUpListener listener;
    private FrameLayout container;
    private OutgoingCallPanel voiceView;
    private VideoOutgoingView videoView;
    /**
     * Null until the first showMode call, and set to null briefly again during each onResume.
     */
    private CallMode mode;

    private OutgoingCallPanel getVoiceView() {
        if (voiceView == null) {
            voiceView = new OutgoingCallPanel(ProgramAccess.getContext(), callInfo);
            voiceView.setListener(new OutgoingCallPanel.OutgoingCallListener() {
                @Override
                public void onMicClick() {
                    // Mic presses, in both panels, are forwarded to callInfo.toggleCamera().
                    callInfo.toggleCamera();
                }

                @Override
                public void onDiscardClick() {
                    if (listener != null)
                        listener.onHangUp();
                }

                @Override
                public void onSpeakerClick() {
                    callInfo.toggleLoudspeaker();
                }

                @Override
                public void onCameraClick() {
                    // Switching from voice to video needs camera permission; video is shown only
                    // when it is granted, and a denial leaves the voice panel in place.
                    ProgramAccess.getProgramController()
                            .getPermissionHelper()
                            .request(FragmentVoipOutgoing.this.getActivity(), PermissionType.CAMERA, new PermissionCallback() {
                                @Override
                                public void onPermissionResult(PermissionType type, boolean granted, boolean never_ask_again) {
                                    if (type ==  PermissionType.CAMERA) {
                                        if (granted)
                                            showMode(CallMode.Video);
                                    }
                                }
                            });
                }
            });
        }

        return voiceView;
    }

    private VideoOutgoingView getVideoView() {
        if (videoView == null) {
            videoView = new VideoOutgoingView(ProgramAccess.getContext(), callInfo);
            videoView.setListener(new VideoOutgoingView.VideoOutgoingListener() {
                @Override
                protected void onMicClicked() {
                    callInfo.toggleCamera();
                }

                @Override
                protected void onDiscardClicked() {
                    if (listener != null)
                        listener.onHangUp();
                }

                @Override
                protected void onCameraClicked() {
                    // The camera button in video mode returns to the voice panel with no
                    // permission check.
                    showMode(CallMode.Voice);
                }
            });
        }

        return videoView;
    }

    public FragmentVoipOutgoing setCallInfo(ActivityRinging.CallAudio callInfo) {
        this.callInfo = callInfo;
        return this;
    }

    public FragmentVoipOutgoing setListener(OutgoingHangUpListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_voipoutgoing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    //region Initialize views
    private void bindViews(View view) {
        container = (FrameLayout)view.findViewById(R.id.pnlRoot);
    }
    //endregion

    //region On Events

    @Override
    public void onResume() {
        super.onResume();
        // mode is cleared before showMode because showMode returns early when the requested mode
        // equals the current one. Without this, a resume would neither re-add the panel nor call
        // show() again.
        CallMode newMode = mode;
        mode = null;
        if (newMode == null) {
            // On the first resume, video mode 1 starts with voice and any other value starts with
            // video.
            if (callInfo.getVideoMode() == 1)
                newMode = CallMode.Voice;
            else
                newMode = CallMode.Video;
        }
        showMode(newMode);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the video panel holds a camera preview, so it is stopped on pause. On resume,
        // showMode calls show() again, which restarts the preview only on tablets.
        if (mode == CallMode.Video)
            getVideoView().stopCamera();
    }
    //endregion

    //region Functions
    private void showMode(CallMode currMode) {
        //region Check current mode
        if (mode == currMode)
            return;
        //endregion

        container.removeAllViews();

        // End reason 2 marks video and 1 marks voice; it is set each time the panel changes.
        switch (currMode) {
            case Video:
                callInfo.setEndReason(2);
                container.removeAllViews();
                container.addView(getVideoView().getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                getVideoView().show();
                break;
            case Voice:
                callInfo.setEndReason(1);
                container.removeAllViews();
                container.addView(getVoiceView().getRootView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                getVoiceView().show();
                break;
        }

        // Recorded only after the panel is attached, so the early return at the top prevents
        // adding the same panel twice.
        mode = currMode;
    }
    //endregion

    //region Overrides
    @Override
    public void onStateChanged(CallState state) {
        // Requires mode to be set; a call before the first onResume switches on null and throws
        // NullPointerException.
        switch (mode) {
            case Video:
                getVideoView().onStateChanged(state);
                break;
            case Voice:
                getVoiceView().onStateChanged(state);
                break;
        }
    }
    //endregion

    // ****************** Definition ******************

    public interface OutgoingHangUpListener {
        void onHangUp();
    }

}
