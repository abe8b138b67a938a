/*
 * Base for tasks that report to a ResultCallback2 held through a weak reference. run fetches
 * models and posts a CallbackTask to the context executor, which calls deliverResults on success
 * or onError on a TaskMomentException. prepareTarget does the same with whatever loadCached
 * returns. When the listener has been collected, nothing is posted and a debug line is logged.
 * Subclasses decide through deliverResults how a list becomes listener calls.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.CallbackTask;
import com.zenvitor.moment.data.address.MomentContext;

import java.lang.ref.WeakReference;
import java.util.List;

abstract class ListenerTask<TModel> extends MomentTask<TModel> {
    /**
     * A weak reference, so a pending task does not keep the listener alive.
     */
    private final WeakReference<ResultCallback2<TModel>> listenerRef;

    ListenerTask(final MomentContext momentContext, final ResultCallback2<TModel> listener) {
        super(momentContext);
        this.listenerRef = new WeakReference<>(listener);
    }

    protected ResultCallback2<TModel> getListener() {
        return listenerRef.get();
    }

    @Override
    public final void run() {
        // success stays false only when fetchModels throws TaskMomentException; any other
        // exception leaves run uncaught.
        boolean success = false;
        List<TModel> items = null;
        try {
            items = fetchModels();
            success = true;
        } catch (TaskMomentException error) {
            // On error, items is still null and the error goes to onError.
            notifyResult(success, items, error);
            return;
        }
        notifyResult(success, items, null);
    }

    @Override
    protected void prepareTarget() {
        // Reported as a success even when loadCached returns null.
        notifyResult(true, loadCached(), null);
    }

    private void deliverError(final ResultCallback2<TModel> listener, final TaskMomentException error) {
        listener.onError(error);
    }

    abstract void deliverResults(final ResultCallback2<TModel> listener, final List<TModel> items);

    private void notifyResult(final boolean success, final List<TModel> items, final TaskMomentException error) {
        // The listener is read once here and captured, so the callback uses the same instance even
        // if the reference clears later.
        final ResultCallback2<TModel> listener = listenerRef.get();
        if (listener != null) {
            // Delivery happens on the context executor, not on the thread that ran the task.
            getContext().getExecutor().execute(new CallbackTask<List<TModel>>(getContext(), items) {
                @Override
                public void onResult(List<TModel> items) {
                    try {
                        if (success)
                            deliverResults(listener, items);
                        else
                            deliverError(listener, error);
                    } catch (Exception e) {
                        AppLog.logError(e); // Woops, we bumped into an unexpected error.
                    }
                }
            });
        } else {
            AppLog.logDebug("Empty listener");
        }
    }

}
