/*
 * A Runnable with no added members.
 */
package com.zenvitor.moment.tasks;

public interface RunnableTask extends Runnable {
}
