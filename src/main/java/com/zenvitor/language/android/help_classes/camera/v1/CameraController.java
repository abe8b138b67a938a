/*
 * Drives the legacy android.hardware.Camera API behind the CameraController2 methods. attach adds
 * a full-size CameraPreview to the container, start opens a camera and hands it to that preview,
 * and stop and release free the camera. attach must run before start, because start draws into the
 * preview that attach creates, and release removes and clears that preview. A missing or
 * unopenable camera is reported to the listener as event 1.
 */
package com.zenvitor.language.android.help_classes.camera.v1;

import android.hardware.Camera;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.help_classes.ProgramAccess;

@SuppressWarnings("deprecation")
public class CameraController extends CameraController2 {
    /**
     * The open camera, or null; releaseCamera frees it and sets it back to null.
     */
    private Camera camera;
    private CameraPreview preview;
    private CameraListener cameraListener;

    @Override
    public void attach(RelativeLayout container, CameraListener listener) {
        cameraListener = listener;
        // The preview starts with no camera, and start() attaches one.
        preview = new CameraPreview(ProgramAccess.getContext(), null);
        RelativeLayout.LayoutParams lpCamera = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(preview, lpCamera);
    }

    @Override
    public void start() {
        // Frees any camera opened earlier before another is opened.
        releaseCamera();
        SparseArray<Integer> camIds = findCameraIds();
        Integer idBack = camIds.get(Camera.CameraInfo.CAMERA_FACING_BACK);
        Integer idFront = camIds.get(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // -1 means no usable camera id was found.
        int cameraId = -1;
        // The front camera is used when it is preferred and present; otherwise only the back
        // camera is tried, with no fallback to the front one.
        if (isFrontFacingPreferred() && null != idFront)
            cameraId = idFront;
        else if (null != idBack)
            cameraId = idBack;
        if (-1 != cameraId) {
            try {
                // Opening can throw, for example when the camera is busy; that case is treated
                // like having no camera.
                camera = Camera.open(cameraId);
            } catch (Exception ex) {
                camera = null;
            }
            if (null != camera) {
                // Rotates the preview by 90 degrees.
                camera.setDisplayOrientation(90);
                preview.startPreview(camera);
            }
        }

        // Covers both cases, no matching camera and a failed open, with the single event 1.
        if ((null == camera || (-1 == cameraId)) && null != cameraListener)
            cameraListener.onCameraEvent(1);
    }

    private boolean isFrontFacingPreferred() {
        // With no listener the front camera is preferred; otherwise it is preferred only when
        // checkCameraState(1) returns 1.
        return cameraListener == null ? true : cameraListener.checkCameraState(1) == 1;
    }

    @Override
    public int getCameraCount() {
        int count = 0;
        try {
            // Any failure is swallowed and the count stays 0.
            count = Camera.getNumberOfCameras();
        } catch (Exception ex) {
        }
        return count;
    }

    @Override
    public void stop() {
        releaseCamera();
    }

    @Override
    public int getState() {
        return 1;
    }

    /**
     * Releases the camera and takes the preview out of its container.
     */
    @Override
    public void release() {
        releaseCamera();
        // Only removes the preview when it is attached to a ViewGroup parent.
        if (preview != null && preview.getParent() instanceof ViewGroup)
            ((ViewGroup) preview.getParent()).removeView(preview);
        preview = null;
    }

    private SparseArray<Integer> findCameraIds() {
        SparseArray<Integer> camIds = new SparseArray<Integer>();
        int camInfos = Camera.getNumberOfCameras();
        for (int i = 0; i < camInfos; ++i) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camInfo);
            // Keyed by facing, so when several cameras share a facing, the highest index wins.
            camIds.put(camInfo.facing, i);
        }
        return camIds;
    }

    private void releaseCamera() {
        if (null != camera) {
            camera.release();
            camera = null;
        }
    }
}
