/*
 * A checked task failure carrying a numeric code: 0 by default, 1 from createFailure.
 */
package com.zenvitor.moment.tasks;

public class TaskMomentException extends Exception {
    public final int code;

    public TaskMomentException() {
        this(0);
    }

    public TaskMomentException(int code) {
        this.code = code;
    }

    public static TaskMomentException createFailure() {
        return new TaskMomentException(1);
    }
}
