package com.zenvitor.language.android.help_classes.camera.v1;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Collections;

/**
 * Camera preview through the camera2 API, drawn on an AutoFitTextureView. Any failure to open the
 * camera or to start the preview is reported as event 1, so the owner can fall back to
 * CameraController.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller extends CameraController2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AutoFitTextureView textureView;
    private CameraListener cameraListener;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private Surface previewSurface;
    private boolean started;

    @Override
    public void attach(RelativeLayout container, CameraListener listener) {
        cameraListener = listener;
        textureView = new AutoFitTextureView(ProgramAccess.getContext());
        RelativeLayout.LayoutParams lpCamera = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(textureView, lpCamera);
    }

    @Override
    public void start() {
        started = true;
        // The camera is opened once the texture can take frames.
        if (textureView.isAvailable())
            openCamera();
        else
            textureView.setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public void stop() {
        started = false;
        closeCamera();
    }

    @Override
    public void release() {
        stop();
        if (textureView != null && textureView.getParent() instanceof ViewGroup)
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        textureView = null;
    }

    @Override
    public int getCameraCount() {
        try {
            return getCameraManager().getCameraIdList().length;
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public int getState() {
        return 2;
    }

    private CameraManager getCameraManager() {
        return (CameraManager) ProgramAccess.getContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Front is preferred when there is no listener or the listener returns 1, as in
     * CameraController; otherwise only the back camera is used.
     */
    private String findCameraId(CameraManager manager) throws CameraAccessException {
        boolean preferFront = cameraListener == null || cameraListener.checkCameraState(1) == 1;
        int wanted = preferFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted)
                return id;
        }
        // A front camera was wanted but there is none: the back one is used.
        if (preferFront) {
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)
                    return id;
            }
        }
        return null;
    }

    private void openCamera() {
        try {
            CameraManager manager = getCameraManager();
            String cameraId = findCameraId(manager);
            if (cameraId == null) {
                notifyEvent(1);
                return;
            }
            if (manager.getCameraIdList().length < 2)
                notifyEvent(2);
            manager.openCamera(cameraId, deviceCallback, handler);
        } catch (Exception ex) {
            AppLogger.logErrorOf(ex);
            notifyEvent(1);
        }
    }

    private void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            final Surface surface = new Surface(texture);
            previewSurface = surface;
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (cameraDevice == null) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    try {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        session.setRepeatingRequest(builder.build(), null, handler);
                    } catch (Exception ex) {
                        AppLogger.logErrorOf(ex);
                        notifyEvent(1);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    notifyEvent(1);
                }
            }, handler);
        } catch (Exception ex) {
            AppLogger.logErrorOf(ex);
            notifyEvent(1);
        }
    }

    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    private void notifyEvent(int event) {
        if (cameraListener != null)
            cameraListener.onCameraEvent(event);
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // Stopped while the camera was opening: it is closed again at once.
            if (!started || textureView == null) {
                closeCamera();
                return;
            }
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            notifyEvent(1);
        }
    };

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (started)
                openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            closeCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
