package com.prirovel.mobile.verification;

/**
 * Verification listener interface.
 */
public interface VerificationListener {

    /**
     * Called when verification is complete.
     */
    void onSuccess();

    /**
     * Called when a stage completed successfully.
     *
     * @param stage Stage number.
     */
    void onStageSuccess(int stage);

    /**
     * Called when a stage failed.
     */
    void onStageFailure(int stage, VerificationResult verificationResult);

    /**
     * Called to indicate that a stage is commencing.
     *
     * @param stage Stage number.
     */
    void onStageStart(int stage);

}
