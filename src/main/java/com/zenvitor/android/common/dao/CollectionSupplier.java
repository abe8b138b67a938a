package com.zenvitor.android.common.dao;

import java.util.Collection;

public interface CollectionSupplier<T> extends Supplier<T> {
	Collection<T> getAll();
}
