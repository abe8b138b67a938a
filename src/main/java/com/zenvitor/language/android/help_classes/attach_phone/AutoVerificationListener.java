/*
 * Turns the verification library's listener events into one result callback. Overall success
 * reports true. A stage failure reports false together with the library's result. Stage start and
 * stage success are only logged. Every report carries the marker given at construction, so the
 * receiver can drop results from an attempt it no longer tracks.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import com.zenvitor.language.android.help_classes.AppLogger;

public class AutoVerificationListener implements com.prirovel.mobile.verification.VerificationListener {

    private final String TAG = "AutoVerification";

    private final VerificationCallback callback;
    private final String marker;

    /**
     * A null callback is rejected here, so the event methods never need to check it. The marker
     * may be null and is passed through unchanged.
     */
    AutoVerificationListener(VerificationCallback callback, String marker) {
        if (callback == null)
            throw new IllegalArgumentException("AutoVerificationListener -> listener can't be null");
        this.callback = callback;
        this.marker = marker;
    }

    // verification succeeded
    @Override
    public void onSuccess() {
        callback.onVerificationResult(true, marker, null);
    }

    // a verification stage succeeded
    @Override
    public void onStageSuccess(int stageName) {
        AppLogger.logInfoMessage(String.format("%s: onStageSuccess() %s", TAG, com.prirovel.mobile.verification.StageNames.getStageName(stageName)));
    }

    // a verification stage failed
    @Override
    public void onStageFailure(int stageName, com.prirovel.mobile.verification.VerificationResult verificationResult) {
        AppLogger.logInfoMessage(String.format("%s: onStageFailure() %s", TAG, com.prirovel.mobile.verification.StageNames.getStageName(stageName)));
        // Unlike start and success events, a stage failure reaches the callback, along with the
        // library's result, so the receiver can inspect details such as its HTTP status.
        callback.onVerificationResult(false, marker, verificationResult);
    }

    // a verification stage started
    @Override
    public void onStageStart(int stageName) {
        AppLogger.logInfoMessage(String.format("%s: onStageStart() %s", TAG, com.prirovel.mobile.verification.StageNames.getStageName(stageName)));
    }

    public interface VerificationCallback {
        void onVerificationResult(boolean result, String marker, com.prirovel.mobile.verification.VerificationResult verificationResult);
    }
}
