/*
 * Base result callback with empty hooks for a single result, a list, a list with a more-pages flag
 * and a keyed map. Subclasses override only what they need.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.List;
import java.util.Map;

public abstract class ResultCallback2<T> extends TypedHolder<T>{
    public void onResult(T result) { }
    public void onResults(List<T> results) { }
    public void onResults(List<T> results, boolean isMore) { }
    public void onResultMap(Map<String, T> results) { }
    /**
     * The only hook with a body: unless a subclass overrides it, errors are logged.
     */
    public void onError(TaskMomentException e) {
        AppLog.logError(e);
    }

    public ResultCallback2() {

    }
}
