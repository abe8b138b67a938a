package com.zenvitor.android.common.installation;

import java.util.ArrayList;
import java.util.List;

/**
 * The stages of one operation in the order they were added.
 */
public class OperationChain<T> implements OperationCallback<T> {
	private final List<T> stages = new ArrayList<T>();

	public synchronized void add(T stage) {
		stages.add(stage);
	}

	@Override
	public synchronized <S extends T> S find(Class<S> type) {
		for (T stage : stages) {
			if (type.isInstance(stage))
				return type.cast(stage);
		}
		return null;
	}
}
