package com.zenvitor.android.common.exceptions;

import com.zenvitor.android.common.models.Maintenance;

/** Excepcion que lleva la informacion de mantenimiento */
public class MaintenanceException extends Exception {
	private Maintenance info;

	/**
	 * Stores info as given, with no null check.
	 */
	public MaintenanceException(Maintenance info) {
		this.info = info;
	}

	public Maintenance getMaintenance() {
		return info;
	}
}
