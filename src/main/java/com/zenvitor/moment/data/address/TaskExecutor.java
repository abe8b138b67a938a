/*
 * Runs Runnable tasks through execute and also exposes an ExecutorService.
 */
package com.zenvitor.moment.data.address;

import java.util.concurrent.ExecutorService;

public interface TaskExecutor {
	ExecutorService getExecutorService();

    void execute(Runnable task);
}
