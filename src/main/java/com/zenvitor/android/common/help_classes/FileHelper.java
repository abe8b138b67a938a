package com.zenvitor.android.common.help_classes;

import java.io.File;

public class FileHelper {
	/**
	 * Возвращает secondary, если он существует или в него удалось переименовать primary,
	 * иначе возвращает primary
	 */
	public static File chooseFile(String primary, String secondary) {
		File primaryFile = new File(primary);
		File secondaryFile = new File(secondary);
		
		return renameIfMissing(primaryFile, secondaryFile) ? secondaryFile : primaryFile;
	}
	
	/**
	 * When secondary exists, nothing on disk is touched.
	 */
	private static boolean renameIfMissing(File primaryFile, File secondaryFile) {
		return secondaryFile.exists() ? true : primaryFile.renameTo(secondaryFile);
	}
	
}
