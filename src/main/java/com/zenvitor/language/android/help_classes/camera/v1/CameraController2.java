package com.zenvitor.language.android.help_classes.camera.v1;

import android.widget.RelativeLayout;

/**
 * A camera preview shown in a container: CameraController uses the old camera API,
 * Camera2Controller the camera2 API.
 */
public abstract class CameraController2 {

    /**
     * Events: 1 means the camera could not be opened, 2 that there is no second camera to switch
     * to.
     */
    public interface CameraListener {
        void onCameraEvent(int event);

        /**
         * Asked with 1 before a camera is opened; 1 back prefers the front camera.
         */
        int checkCameraState(int currState);
    }

    /**
     * Adds the preview view to the container; no camera is opened yet.
     */
    public abstract void attach(RelativeLayout container, CameraListener listener);

    /**
     * Opens the preferred camera and starts the preview.
     */
    public abstract void start();

    /**
     * Closes the camera; start() opens it again.
     */
    public abstract void stop();

    /**
     * Closes the camera and removes the preview from its container.
     */
    public abstract void release();

    public abstract int getCameraCount();

    /**
     * 1 for the old camera API, 2 for camera2.
     */
    public abstract int getState();
}
