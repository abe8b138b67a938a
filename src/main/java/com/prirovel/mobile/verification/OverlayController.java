package com.prirovel.mobile.verification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * Covers the screen while the verification call rings in SST mode, so the user does not answer
 * it. The overlay needs the draw-over-other-apps permission; without it nothing is shown, but
 * hide still reports onHidden, which is what ends the run. All window work runs on the main
 * thread.
 */
final class OverlayController {
    private static final String TAG = "OverlayController";

    interface OverlayCallback {
        void onHidden();

        void onShown();
    }

    private final Context context;
    private final Logger logger;
    private final OverlayCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View overlay;
    private boolean showing = false;

    OverlayController(Context context, Logger logger, OverlayCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.logger = logger;
        this.callback = callback;
    }

    final void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    return;
                }
                showing = true;
                if (PermissionUtils.canDrawOverlays(context)) {
                    try {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                type,
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                PixelFormat.OPAQUE);
                        View view = new View(context);
                        view.setBackgroundColor(0xFFFFFFFF);
                        windowManager.addView(view, params);
                        overlay = view;
                    } catch (Exception e) {
                        logger.error(TAG, "Could not show the overlay.", e);
                    }
                }
                callback.onShown();
            }
        });
    }

    /**
     * Does nothing unless show was called since the last hide.
     */
    final void hide() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    return;
                }
                showing = false;
                if (overlay != null) {
                    try {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        windowManager.removeView(overlay);
                    } catch (Exception e) {
                        logger.error(TAG, "Could not remove the overlay.", e);
                    }
                    overlay = null;
                }
                callback.onHidden();
            }
        });
    }
}
