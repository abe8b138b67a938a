/*
 * Builds and drives the video variant of the outgoing-call panel: peer name, avatar, status text,
 * mic, camera, discard and switch buttons, and a camera preview container. The constructor
 * inflates the layout at once, so the views, click handlers and CameraPreviewController all exist
 * before show() is called. On tablets show() displays the live preview; on other devices it shows
 * the avatar instead. CameraPreviewController picks the camera2-based controller on Lollipop and
 * newer and falls back to the older controller when the camera reports event 1. It also asks
 * callInfo.isReady() which state to report back.
 */
package com.zenvitor.language.android.agora;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.camera.v1.CameraController2;
import com.zenvitor.language.android.help_classes.camera.v1.Camera2Controller;
import com.zenvitor.language.android.help_classes.camera.v1.CameraController;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

class VideoOutgoingView implements View.OnClickListener, CallStateListener {
    //region Declare variables
    private final Context context;
    private final ActivityRinging.CallAudio callInfo;
    private View rootView;
    private ImageView cameraButton;
    private ImageView micButton;
    private ImageView discardButton;
    private ImageView switchCameraButton;
    private ImageView avatarView;
    private TextView nameText;
    private TextView infoText;
    private TextView timeText;
    private ImageView avatarBackground;
    private View avatarPanel;
    private View headerPanel;
    private VideoOutgoingListener listener;
    private CameraPreviewController cameraPreview;
    private RelativeLayout videoContainer;
    //endregion

    //region Constructor
    VideoOutgoingView(Context context, ActivityRinging.CallAudio callInfo) {
        this.context = context;
        this.callInfo = callInfo;
        // Eager inflation lets show(), stopCamera() and the click handlers use the views without
        // null checks.
        getView();
    }

    public void setListener(VideoOutgoingListener listener) {
        this.listener = listener;
    }

    public View getView() {
        // Inflated once and reused, so every call returns the same root view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_voipvideooutgoing, null);
            bindViews(rootView);
            bindClickListeners();
        }

        return rootView;
    }

    /**
     * An abstract class rather than an interface, so FragmentVoipOutgoing supplies an anonymous
     * subclass.
     */
    abstract static class VideoOutgoingListener {
        protected abstract void onMicClicked();
        protected abstract void onDiscardClicked();
        protected abstract void onCameraClicked();
    }
    //endregion

    //region Initialize views
    private void bindViews(View view) {
        nameText = (TextView)view.findViewById(R.id.txtName);
        timeText = (TextView)view.findViewById(R.id.txtTime);
        infoText = (TextView)view.findViewById(R.id.txtInfo);
        avatarView = (ImageView)view.findViewById(R.id.imgAva);
        avatarBackground = (ImageView)view.findViewById(R.id.imgAvaBackground);
        avatarPanel = view.findViewById(R.id.pnlBackAva);
        switchCameraButton = (ImageView) view.findViewById(R.id.btnSwitchCamera);
        cameraButton = (ImageView) view.findViewById(R.id.btnCamera);
        micButton = (ImageView) view.findViewById(R.id.btnMic);
        discardButton = (ImageView) view.findViewById(R.id.btnDiscard);
        headerPanel = view.findViewById(R.id.pnlHeader);
        videoContainer = (RelativeLayout)view.findViewById(R.id.pnlVideoParent);
    }

    private void bindClickListeners() {
        cameraButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);

        // The camera button starts disabled.
        ViewUtils.setEnabled(cameraButton, false);
        // Creating the preview attaches a camera controller to videoContainer immediately, before
        // any mode is shown.
        cameraPreview = new CameraPreviewController(videoContainer);
    }
    //endregion

    //region On Events
    @Override
    public void onClick(View v) {
        if (v.getId() == cameraButton.getId()) {
            if (listener != null)
                listener.onCameraClicked();
        } else if (v.getId() == discardButton.getId()) {
            if (listener != null)
                listener.onDiscardClicked();
        } else if (v.getId() == switchCameraButton.getId()) {
            // Toggles the ready flag that checkCameraState reports for state 1, then starts the
            // preview again so the controller can pick up the new value.
            callInfo.setReady(!callInfo.isReady());
            cameraPreview.startPreview();
        } else if (v.getId() == micButton.getId()) {
            if (listener != null)
                listener.onMicClicked();
            // The icon is refreshed after the listener has toggled the state, so it shows the new
            // value.
            updateMicIcon();
        }
    }
    //endregion

    //region Functions
    private void updateMicIcon() {
        // isCameraEnabled() true shows the microphone-off icon; false shows the microphone-on
        // icon.
        ImageLoaderHelper.setResourceImage(micButton, callInfo.isCameraEnabled() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on);
    }

    @Override
    public void onStateChanged(CallState state) {
        // The status text is re-read from callInfo rather than taken from the passed state.
        if (infoText != null)
            infoText.setText(callInfo.getStatusText());
    }
    //endregion

    //region Show view
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        nameText.setText(callInfo.getPeerName());
        if (ProfileHelper.hasFlagsAs((HasProfileType) callInfo.getPeer(), 128)
                && !AppConfig.getInstance().getLocalSettings().getStLong())
            ImageLoaderHelper.setResourceImage(avatarView, R.drawable.ic_user_avatar_banned);
        else
            ImageLoaderHelper.displayUrl(callInfo.getPeerSubtitle(), avatarView);
        infoText.setText(callInfo.getStatusText());
        updateMicIcon();

        // Only tablets start the live preview here; other devices get the avatar layout, and
        // show() does not call startPreview for them.
        if (AppInfo.DeviceInfo.isTablet(ProgramAccess.getContext())) {
           showVideoMode();
        } else {
            showAvatarMode();
        }
    }

    private void showAvatarMode() {
        // Avatar mode hides the video container and clears the header gradient that is drawn over
        // video.
        headerPanel.setBackground(null);
        avatarBackground.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
    }

    private void showVideoMode() {
        headerPanel.setBackgroundResource(R.drawable.gradient_dark);
        // getCameraId() returns the camera count, and the switch button is shown only for more
        // than one camera: two cameras show it, one hides it.
        switchCameraButton.setVisibility(cameraPreview.getCameraId() > 1 ? View.VISIBLE : View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        avatarBackground.setVisibility(View.GONE);
        cameraPreview.startPreview();
    }
    //endregion

    //region Public functions
    public void stopCamera() {
        cameraPreview.stopPreview();
    }
    //endregion

    // ****************** Definition ******************
    private class CameraPreviewController implements CameraController2.CameraListener {
        private RelativeLayout container;
        private CameraController2 controller;

        CameraPreviewController(RelativeLayout container) {
            this.container = container;

            // API 21 and newer use Camera2Controller; older devices use CameraController.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                controller = new Camera2Controller();
            else
                controller = new CameraController();
            controller.attach(container, this);
        }

        private int getCameraId() {
            return controller.getCameraCount();
        }

        private void startPreview() {
            controller.start();
        }

        private void stopPreview() {
            controller.stop();
        }

        @Override
        public void onCameraEvent(int event) {
            switch (event) {
                case 1:
                    // Event 1 with a controller state other than 1 stops and releases the current
                    // controller, then attaches a new CameraController to the same container and
                    // starts it. With state 1, the preview is abandoned in favour of the avatar
                    // layout.
                    if (controller.getState() != 1) {
                        // release the camera and fall back to the legacy controller
                        controller.stop();
                        controller.release();
                        controller = null;
                        controller = new CameraController();
                        controller.attach(container, this);
                        controller.start();
                    } else {
                        showAvatarMode();
                    }
                    break;
                case 2:
                    // Event 2 hides the switch-camera button.
                    switchCameraButton.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int checkCameraState(int currState) {
            switch (currState) {
                case 1:
                    // For state 1 the answer comes from callInfo.isReady(): ready gives 1 and not
                    // ready gives 2. Every other state gives 0.
                    return callInfo.isReady() ? 1 : 2;
                default:
                    return 0;
            }
        }
    }
}
