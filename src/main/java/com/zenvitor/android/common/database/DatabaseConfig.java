/*
 * Holds a database file name and folder path for DatabaseLocation callers. The constructor creates
 * the folder, with any missing parents, before either getter is used.
 */
package com.zenvitor.android.common.database;

import java.io.File;

public abstract class DatabaseConfig implements DatabaseLocation {
	protected DatabaseConfig(String dbName, String databaseFolder) {
		this.databaseName = dbName;
		this.directoryPath = databaseFolder;
		File dir = new File(directoryPath);
		if (!dir.exists())
			dir.mkdirs();
		
	}
	
	@Override
	public String getDirectoryPath() {
		return directoryPath;
	}
	
	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	private String databaseName;
	private String directoryPath;
}
