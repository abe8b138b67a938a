package com.zenvitor.android.common.dao;

public interface Identifiable {
	int getId();
}
