/*
 * Brings stored data up to install protocol 4 in the background. It applies each step after the
 * stored version in order, records each version once its step returns, then waits out a minimum
 * duration and reports whether everything finished.
 */
package com.zenvitor.language.android.update_install_protocol;

import android.os.AsyncTask;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.concurrent.TimeUnit;

public abstract class PatchTask extends AsyncTask<Void, Void, Boolean> {

    protected Boolean doInBackground(Void... params) {
        boolean resultSuccess = false;
        try {
            long currentTime = System.nanoTime();
            PatchStepFactory oFactory = new PatchStepFactory();
            int installProtocol = AppConfig.getInstance().getInstallationProtocol();
            // With stored version 2 this runs steps 3 and 4; with version 4 it runs none; versions
            // without a step are skipped.
            for (int steapVersion = installProtocol + 1; steapVersion <= 4; steapVersion++) {
                PatchStep step = oFactory.create(steapVersion);
                if(step != null){
                    step.apply(null);
                    AppConfig.getInstance().setInstallationProtocol(step.getVersion());
                }
            }

            long interval = getMinDuration();
            // If the steps took 1200 ms, the default 5000 ms minimum leaves a 3800 ms sleep; an
            // interrupt ends the sleep early and still counts as success.
            interval -= TimeUnit.MILLISECONDS.convert(System.nanoTime() - currentTime, TimeUnit.NANOSECONDS);
            if(interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch(InterruptedException ignore) {}
            }

            resultSuccess = true;
        }
        catch (PatchException ex){
            AppLogger.logThrowable(ex);
        }
        catch(Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return resultSuccess;
    }

    protected int getMinDuration() {
        return 5000;
    }
}
