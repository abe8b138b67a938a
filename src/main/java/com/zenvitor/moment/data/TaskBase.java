/*
 * Base for tasks that hold one MomentContext, fixed at construction and read by subclasses through
 * getContext; CallbackTask uses it to check release before delivering.
 */
package com.zenvitor.moment.data;

import com.zenvitor.moment.data.address.MomentContext;

public abstract class TaskBase {

    ///<editor-fold desc="Поля">
    private final MomentContext context;
    ///</editor-fold>

    ///<editor-fold desc="Конструкторы">
    public TaskBase(MomentContext context) {
        this.context = context;
    }
    ///</editor-fold>

    ///<editor-fold desc="Методы">
    protected MomentContext getContext() {
        return context;
    }
    ///</editor-fold>
}
