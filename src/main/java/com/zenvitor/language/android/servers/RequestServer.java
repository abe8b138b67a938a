/*
 * Executes requests synchronously on the calling thread by calling each request's own execute.
 */
package com.zenvitor.language.android.servers;

import android.content.Context;

import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.BaseStreamRequest;

public class RequestServer implements RequestExecutor {

    private Context context;
    private ServerHub hub;

    public RequestServer(Context context, ServerHub hub) {
        this.context = context;
        this.hub = hub;
    }

    @Override
    public <TRequest extends BaseStreamRequest<TResponse, TContext>, TResponse, TContext extends ContextBase> TResponse execute(TRequest request) {
        // Any exception is logged and swallowed, so null comes back both on failure and when the
        // request itself yields null. Callers must check for it.
        TResponse result = null;
        try {
            result = request.execute();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return result;
    }
}
