/*
 * Declares four stage lifecycle hooks: start, finish, error and cancel.
 */
package com.prirovel.mobile.verification;

/**
 * Event callbacks.
 */
interface StageCallbacks
{
    void onStart();

    void onFinish();

    void onError();

    void onCancel();
}
