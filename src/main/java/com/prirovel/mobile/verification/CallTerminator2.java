package com.prirovel.mobile.verification;

import android.content.Context;

/**
 * Call handling of SST mode: the matching call is covered by the overlay instead of being ended
 * at once. The overlay goes away, which finishes the run, when the call has ended (onError) or
 * when the run gives up on the call (onStart), which also ends the call. After onCancel (the user
 * took the call) the call is left alone.
 */
final class CallTerminator2 implements StageCallbacks {
    private final CallTerminator terminator;
    private final OverlayController overlay;

    CallTerminator2(Context context, Logger logger, OverlayController overlay) {
        this.terminator = new CallTerminator(context, logger);
        this.overlay = overlay;
    }

    @Override
    public final void onStart() {
        terminator.onStart();
        overlay.hide();
    }

    @Override
    public final void onFinish() {
        overlay.show();
    }

    @Override
    public final void onError() {
        overlay.hide();
    }

    @Override
    public final void onCancel() {
        terminator.onCancel();
    }
}
