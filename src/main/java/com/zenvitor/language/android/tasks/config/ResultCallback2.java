/*
 * Takes a task to fill with a RequestResult; ApiRequestDispatcher fills it on a pool thread and
 * posts it back.
 */
package com.zenvitor.language.android.tasks.config;

import com.zenvitor.language.android.core.CachedTask;

public interface ResultCallback2 {
	void deliver(CachedTask<RequestResult> task);
}
