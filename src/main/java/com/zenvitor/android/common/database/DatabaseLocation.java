package com.zenvitor.android.common.database;

/** 
 *  数据库文件在设备上的位置说明
 *  
 */
public interface DatabaseLocation {
	/** 获取存储数据库的文件夹路径
	 * 
	 */
	String getDirectoryPath();
	
	/** 得到数据库文件的名称
	 * 
	 */
	String getDatabaseName();
}
