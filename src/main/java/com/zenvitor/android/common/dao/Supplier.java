package com.zenvitor.android.common.dao;

public interface Supplier<T> {
	T get();
}
