package com.prirovel.mobile.verification;

import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Implementation which terminates the call on start and finish. This uses non API Android methods
 * since there is no public Android api to terminate calls.
 */
@SuppressWarnings("JavaReflectionMemberAccess") class CallTerminator implements StageCallbacks {
  // The log tag for this class
  private static final String TAG = "k";
  // The context used for accessing system services
  private Context context;
  /**
   * Ends the phone call both when a stage starts and when it finishes, unless the verification was
   * cancelled.
   */
  private Logger logger;
  // The telephony manager instance use for terminating the call
  TelephonyManager telephonyManager = null;
  // Flag for disabling termination
  private boolean terminationDisabled = false;

  CallTerminator(Context context, Logger logger) {
    this.context = context;
    this.logger = logger;
    // May be null, in which case terminateCall does nothing.
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @Override public final void onStart() {
    terminateCall();
  }

  @Override public final void onFinish() {
    try {
      // Vibration lasts 1000 ms. A failure here is logged and does not stop the call from being
      // ended.
      Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(1000);
    } catch (Exception e) {
      logger.error(TAG, "Error while vibrating device.", e);
    }

    terminateCall();
  }

  @Override public final void onError() {
    // Don't do anything.
  }

  /**
   * The flag is never reset, so after a cancel this instance ends no further calls.
   */
  @Override public final void onCancel() {
    // The verification was cancelled, so the call is no longer terminated.
    terminationDisabled = true;
  }

  /**
   * Terminates the call unless termination is disabled. This uses the private iTelephony API to
   * terminate the call.
   */
  private void terminateCall() {

    // Prevents call from being terminated if our call verification is cancelled
    if (telephonyManager == null || terminationDisabled) {
      return;
    }

    // Every failure is logged and never thrown, including a missing method, denied access, or a
    // null result that fails the boolean unboxing.
    try {
      // Get the TelephonyManager getITelephony method, it is private so it must be accessed using reflection.
      Method getITelephonyMethod = telephonyManager.getClass().getDeclaredMethod("getITelephony");

      // getITelephony is not public, so it must be made accessible before invoke.
      getITelephonyMethod.setAccessible(true);

      // Get the ITelephony object which contains the endCall method.
      Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
      Class clazz = iTelephony.getClass();

      // Get the end call method
      Method endCallMethod = clazz.getDeclaredMethod("endCall");

      Object result = endCallMethod.invoke(iTelephony);

      if ((boolean) result) {
        logger.debug(TAG, "Call successfully terminated.");
      } else {
        logger.error(TAG, "Android was unable to terminate the call.");
      }
    } catch (Exception e) {
      logger.error(TAG, "Exception while terminating call", e);
    }
  }
}
