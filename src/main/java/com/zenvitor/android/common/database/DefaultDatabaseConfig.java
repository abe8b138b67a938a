/*
 * Concrete DatabaseConfig that adds nothing; it passes the name and folder straight to the parent.
 */
package com.zenvitor.android.common.database;

/** 在默认情况下数据库文件
 */
public class DefaultDatabaseConfig extends DatabaseConfig {

	///<param name="databaseFolder">存储数据库文件夹的完整路径</param>
	public DefaultDatabaseConfig(String dbName, String databaseFolder) {		
		super(dbName, databaseFolder);
	}

}
