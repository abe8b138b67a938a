package com.zenvitor.android.common.installation;

/**
 * Lets one stage of a multi-stage operation reach the other stages.
 */
public interface OperationCallback<T> {
	/** The first stage of the given class, or null when there is none. */
	<S extends T> S find(Class<S> type);
}
