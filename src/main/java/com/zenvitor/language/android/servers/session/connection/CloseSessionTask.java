/*
 * Task named "close" that sends a TokenRequest carrying the owner's request id, and skips the call
 * when that id is empty. The closing flag set beforehand is passed into the request. Exceptions
 * are logged and not rethrown, and process always returns null.
 */
package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.TokenRequest;

import java.util.concurrent.atomic.AtomicBoolean;

class CloseSessionTask extends SessionTask<SessionManager, Void, Void> {

    private AtomicBoolean closing = new AtomicBoolean(false);

    CloseSessionTask(SessionManager holder) {
        super("close", holder);
    }

    public void setClosing(boolean value){
        closing.set(value);
    }

    @Override
    protected Void process(Void args) {
        try {
            String requestToken = getOwner().getRequestId();
            if (!StringUtils.isEmpty(requestToken)) {

                TokenRequest request = new TokenRequest(getAccount().getApiContext(), closing.get());
                request.setToken(requestToken);
                request.execute();
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        } finally {
            // Cleared in finally on every run, so a flag set for one close never carries into the
            // next.
            closing.set(false);
        }
        return null;
    }
}
