package com.zenvitor.language.android.help_classes.attach_phone;

import com.zenvitor.language.android.help_classes.AppLogger;

/**
 * Forwards verification events to the callback, tagged with the marker of the attempt that created
 * it, so the host can drop events from a superseded attempt.
 */
public class AutoVerificationListener implements com.prirovel.mobile.verification.e {

    private final String TAG = "AutoVerification";

    private final VerificationCallback callback;
    private final String marker;

    /**
     * callback must not be null; marker may be.
     */
    AutoVerificationListener(VerificationCallback callback, String marker) {
        if (callback == null)
            throw new IllegalArgumentException("AutoVerificationListener -> listener can't be null");
        this.callback = callback;
        this.marker = marker;
    }

    // verification succeeded
    @Override
    public void a() {
        callback.onVerificationResult(true, marker, null);
    }

    // a verification stage succeeded
    @Override
    public void a(int stageName) {
        // Only logged; the callback is not called.
        AppLogger.logInfoMessage(String.format("%s: onStageSuccess() %s", TAG, com.prirovel.mobile.verification.f.a(stageName)));
    }

    // a verification stage failed
    @Override
    public void a(int stageName, com.prirovel.mobile.verification.d verificationResult) {
        // Any failed stage ends the attempt with a negative result and passes the library result
        // on.
        AppLogger.logInfoMessage(String.format("%s: onStageFailure() %s", TAG, com.prirovel.mobile.verification.f.a(stageName)));
        callback.onVerificationResult(false, marker, verificationResult);
    }

    // a verification stage started
    @Override
    public void b(int stageName) {
        AppLogger.logInfoMessage(String.format("%s: onStageStart() %s", TAG, com.prirovel.mobile.verification.f.a(stageName)));
    }

    public interface VerificationCallback {
        void onVerificationResult(boolean result, String marker, com.prirovel.mobile.verification.d verificationResult);
    }
}
