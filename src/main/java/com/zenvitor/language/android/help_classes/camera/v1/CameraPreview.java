package com.zenvitor.language.android.help_classes.camera.v1;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera preview but never releases the camera. Its owner does that.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // Install a surfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // deprecated setting
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            // The camera may still be null here, since CameraController creates this view without
            // one and supplies it later through startPreview.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            Log.d("View", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void startPreview(Camera camera) {
        // If there is no surface yet, this returns before the camera is stored.
        if (surfaceHolder.getSurface() == null)
            return; // preview surface does not exist

        try {
            // Stopping the old camera can throw, including when none is set yet. That is ignored
            // so the new camera still starts.
            this.camera.stopPreview();
        } catch (Exception e) {
            // the preview may not be running
        }

        // start preview with new settings
        setCamera(camera);

        try {
            this.camera.setPreviewDisplay(surfaceHolder);
            this.camera.startPreview();

        } catch (Exception e) {
            Log.d("View", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. The camera is released by its owner.
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Restart the preview so it follows surface changes.
        startPreview(camera);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

}
