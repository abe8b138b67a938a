package com.zenvitor.android.common.exceptions;

import com.zenvitor.android.common.maintenance.MaintenanceInfo;

/** Excepcion que lleva la informacion de mantenimiento */
public class MaintenanceException extends Exception {
	private MaintenanceInfo info;

	/**
	 * Stores info as given, with no null check.
	 */
	public MaintenanceException(MaintenanceInfo info) {
		this.info = info;
	}

	public MaintenanceInfo getInfo() {
		return info;
	}
}
