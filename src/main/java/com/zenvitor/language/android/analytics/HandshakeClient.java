package com.zenvitor.language.android.analytics;

import com.zenvitor.android.common.network.requests.Request;
import com.zenvitor.android.common.network.requests.RequestFlag;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class HandshakeClient {
    public interface HandshakeCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Runs the request on the calling thread. Any exception, including one while building the
     * request, leads to onFailure. onSuccess runs only after execute returns normally, so a
     * non-null callback gets exactly one call.
     */
    public void execute(HandshakeCallback callback) {
        try {
            Request<?> request = new Request<>(1, AppConfig.getInstance().getLocalSettings().getUrl(),
                    new RequestFlag[] { RequestFlag.FLAG_FIRST, RequestFlag.FLAG_SECOND });
            request.execute();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure();
            }
            AppLogger.logErrorOf(e);
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
