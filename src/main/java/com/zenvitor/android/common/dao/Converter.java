package com.zenvitor.android.common.dao;

public interface Converter<T, V> {
	V convert(T t);
}
