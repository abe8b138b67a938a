/*
 * Runs, delays and cancels Runnable jobs such as ApiTask for the API client.
 */
package com.zenvitor.chat.api_client;

public interface TaskExecutor {
    void execute(Runnable runnable);
    void schedule(Runnable runnable, long units, long delay);
    void cancel(Runnable runnable);
    void cancelAll();
}
