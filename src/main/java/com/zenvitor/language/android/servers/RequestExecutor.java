/*
 * Runs a stream request and returns its response; the generic bounds tie the response and context
 * types to the request.
 */
package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.rest.request.BaseStreamRequest;

public interface RequestExecutor {
    public <TRequest extends BaseStreamRequest<TResponse, TContext>, TResponse, TContext extends ContextBase> TResponse execute(TRequest request);
}
