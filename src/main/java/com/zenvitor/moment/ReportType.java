package com.zenvitor.moment;

/**
 * Two kinds with int codes 0 and 1, read through getValue.
 */
public enum ReportType {
	NORMAL(0X0),
	REPORT(0X1);

	private final int value;
	ReportType(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}
}
