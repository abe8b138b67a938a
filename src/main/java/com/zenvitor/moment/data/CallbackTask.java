/*
 * Wraps one value in a Runnable that passes it to onResult, but only while the task's
 * MomentContext reports it is not released. Any exception thrown from onResult is caught and
 * handed to AppLog.logError, so it never reaches the thread running the task.
 */
package com.zenvitor.moment.data;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.data.address.MomentContext;

public abstract class CallbackTask<T> extends TaskBase implements Runnable {

    ///<editor-fold desc="Поля">
    private final T value;
    ///</editor-fold>

    ///<editor-fold desc="Конструкторы">
    protected CallbackTask(MomentContext context, T value) {
        super(context);
        this.value = value;
    }
    ///</editor-fold>

    ///<editor-fold desc="Методы (переопределяемые)">
    @Override
    public final void run() {
        // Checked at run time rather than at construction, so a context released after the task
        // was queued stops the delivery.
        if (!getContext().isReleased()) {
            try {
                onResult(getValue());
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
    }

    public abstract void onResult(T value);
    ///</editor-fold>

    ///<editor-fold desc="Методы">
    private T getValue() {
        return value;
    }
    ///</editor-fold>
}
