package com.zenvitor.android.common.dao;

public interface Persistable<V> extends Identifiable {
	void assign(V v);
}
