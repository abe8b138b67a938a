/*
 * Turns messages whose what code is 42 to 46 into VerificationListener calls on the Handler's
 * thread, logging each one by name. Stage messages carry the stage number in arg1, which
 * StageNames also turns into a log label, and a stage failure carries a VerificationResult in obj.
 * Success and stage failure both end a run: they log a run-end marker and export the logs before
 * the listener is called. Code 42 is only logged.
 */
package com.prirovel.mobile.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class VerificationHandler extends Handler {

    // Readable names for the request ids 42 to 46, indexed by id - 42
    private static final String[] requestNames = new String[5];
    private final String tag = VerificationHandler.class.getSimpleName();
    static {
        requestNames[0] = "REQUEST_ADD_CALL_LISTENER";
        requestNames[1] = "REQUEST_LISTENER_ON_SUCCESS";
        requestNames[2] = "REQUEST_LISTENER_ON_STAGE_SUCCESS";
        requestNames[3] = "REQUEST_LISTENER_ON_STAGE_FAILURE";
        requestNames[4] = "REQUEST_LISTENER_ON_STAGE_START";
    }

    private Context context;
    private Logger logger;
    private VerificationListener listener;

    /**
     * Constructs message handler.
     *
     * @param listener Verification listener.
     */
    VerificationHandler(Context context, Logger logger, VerificationListener listener) {
        this.context = context;
        this.logger = logger;
        this.listener = listener;
    }

    /**
     * Maps messages to listener methods and exports the logs when a run ends.
     *
     * @param msg Message details.
     */
    @Override
    public void handleMessage(Message msg) {
        // what must lie in 42..46, or the index leaves requestNames and throws
        // ArrayIndexOutOfBoundsException; for example 45 maps to index 3.
        this.logger.debug(this.tag, "$MSG2 " + requestNames[msg.what - 42]);

        if (msg.what == 43) { // REQUEST_LISTENER_ON_SUCCESS
            this.logger.debug(this.tag, "$MSG3 ");
            this.logger.debug(this.tag, "#RUN_END");
            // Logs are exported before onSuccess, so they are written even if the listener throws.
            this.logger.exportLogs(this.context);
            this.listener.onSuccess();
        } else if (msg.what == 46) { // REQUEST_LISTENER_ON_STAGE_START
            // arg1 must be a stage from -1 to 3, because getStageName adds one to index its five
            // names.
            this.logger.debug(this.tag, "$MSG4 " + StageNames.getStageName(msg.arg1));
            this.listener.onStageStart(msg.arg1);
        } else if (msg.what == 44) { // REQUEST_LISTENER_ON_STAGE_SUCCESS
            this.logger.debug(this.tag, "$MSG5 " + StageNames.getStageName(msg.arg1));
            this.listener.onStageSuccess(msg.arg1);
        } else if (msg.what == 45) { // REQUEST_LISTENER_ON_STAGE_FAILURE
            this.logger.debug(this.tag, "$MSG6 " + StageNames.getStageName(msg.arg1));
            this.logger.debug(this.tag, "#RUN_END");
            this.logger.exportLogs(this.context);
            // obj must be a VerificationResult or null, otherwise the cast throws
            // ClassCastException.
            this.listener.onStageFailure(msg.arg1, (VerificationResult)msg.obj);
        }

        super.handleMessage(msg);
    }

}
