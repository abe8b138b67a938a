/*
 * Resolves and creates the app's storage folders and log files. It prefers the external files
 * directory while external storage is mounted writable and falls back to internal directories
 * otherwise. A lazily created single instance caches each resolved path and the last seen storage
 * state; the static getters delegate to it, and the per-folder resolvers build on
 * getStorageDirectory through getPathInStorage. trimCache empties the profile cache and thumbnail
 * folders, then deletes the oldest files across the avatar, moment, media, image-cache and temp
 * folders once they pass a size threshold, with FileSizeList recording sizes and modification
 * times for that pass.
 */
package com.zenvitor.language.android.help_classes;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvitor.android.common.authorize.NoMediaDirectory;
import com.zenvitor.language.android.entities.profile.ProfilePaths;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StoragePaths {
	
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static StoragePaths instance;
	
	/**
	 * Once set, the two directory paths are kept; later storage-state changes refresh the flags
	 * but do not clear these.
	 */
	private String storageDirectory;
	private String cacheDirectory;
	
	private String logcatPath;
	private String errorLogPath;
	private String devPath;
	private String varInfoPath;
	private String varInfoAbsolutePath;
	private String flagsPath;
	private String uilCachePath;
	private String tempPath;
	private String storageState;
	private boolean writable;
	private boolean readable;
	
	private StoragePaths(){
		refreshStorageState();
	}
	
	private void refreshStorageState(){
		String state = Environment.getExternalStorageState();
		// Returns early when the state string is unchanged (case-insensitive), so repeated calls
		// only query Environment.
		if (storageState != null && storageState.equalsIgnoreCase(state))
			return;
		
		readable = false;
		writable = false;
		// Mounted sets both flags, mounted read-only sets only readable, and any other state
		// clears both.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    writable = true;
		    readable = true;
		}else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    readable = true;
		    writable = false;
		}else{
			writable = false;
			readable = false;
		}
		storageState = state;
	}
	
	public static boolean isExternalWritable(){
		return getInstance().writable;
	}
	
	private static StoragePaths getInstance(){
		if (instance == null)
			instance = new StoragePaths();
		return instance;
	}
	
	public File getDatabaseFile() {
		// The controller's database path for "cmn"; resolveVarInfoPath nests its folder under this
		// path.
		return ProgramAccess.getProgramController().getDatabasePath("cmn");		
	}	

	public static String getStorageDirectory(){
		getInstance().refreshStorageState();
		if (getInstance().storageDirectory == null){
			// The external files directory is used only while storage is mounted writable, and a
			// missing folder is created before its path is stored.
			if (isExternalWritable()){
				File file = ProgramAccess.getContext().getExternalFilesDir(null);
				if (file != null){
					if (!file.exists()){
						try{
						file.mkdir();
						getInstance().storageDirectory = file.getAbsolutePath();
						}catch(Exception e){}
					}else
						getInstance().storageDirectory = file.getAbsolutePath();
				}
			}
			
			// Falls back to internal files when external storage is not writable, returned null,
			// or mkdir threw.
			if (getInstance().storageDirectory == null){
				File internalDir = ProgramAccess.getContext().getFilesDir();		//${ANDROID_DATA}/data/<package>/files
				try {
					internalDir.mkdir();
				} catch (Exception e) {
				}
				if (internalDir != null)
					getInstance().storageDirectory = internalDir.getAbsolutePath();
			}
		}
		return getInstance().storageDirectory;
	}
	
	public static String getCacheDirectory(){
		getInstance().refreshStorageState();
		
		if (getInstance().cacheDirectory == null){
			// Unlike getStorageDirectory, the external cache directory is tried whatever the
			// storage state; only a null return falls back to internal cache.
			File externalDir = ProgramAccess.getContext().getExternalCacheDir();
			if (externalDir != null){
				externalDir.mkdir();
				getInstance().cacheDirectory = externalDir.getAbsolutePath();
			}
			
			if (getInstance().cacheDirectory == null){
				File internalDir = ProgramAccess.getContext().getCacheDir();
				if (internalDir != null){
					internalDir.mkdir();
					getInstance().cacheDirectory = internalDir.getAbsolutePath();
				}
			}
		}
		return getInstance().cacheDirectory;
	}
	public static String getErrorLogPath(){
		return getInstance().resolveErrorLogPath();
	}

	
	public static String getLogcatPath(){
		return getInstance().resolveLogcatPath();
	}
	
	public static String getVarInfoPath(){
		return getInstance().resolveVarInfoPath();
	}
	
	public static String getDevPath(){
		return getInstance().resolveDevPath();
	}
	
	public static String getUilCachePath(){
		return getInstance().resolveUilCachePath();
	}
	
	public static String getVarInfoAbsolutePath(){
		return getInstance().resolveVarInfoAbsolutePath();
	}
	
	public static String getFlagsPath(){
		return getInstance().resolveFlagsPath();
	}
	
	/**
	 * Creates the subfolder under the storage directory if it is missing, logging under "Pathes"
	 * when mkdir fails. For inner folders it also adds a .nomedia marker.
	 */
	private String getPathInStorage(String folder, boolean isInner){
		refreshStorageState();
		
		File file = new File(getStorageDirectory(), folder);
		if (!file.exists()){
			if (!file.mkdir())
				Log.e("Pathes", String.format("getPathInStorage - %s", folder));
		}
		
		if (isInner)
			NoMediaDirectory.createNoMediaFile(file);
		
		return file.getAbsolutePath();
	}
	
	/**
	 * Создать если нужно настоящий путь к пути где будет сохраняться файл, показывающий ошибку.
	 */	
	public String resolveErrorLogPath(){
		// Resolved once, so the size check below runs only on the first call in a process.
		if (errorLogPath == null){
			errorLogPath = getPathInStorage("Logs", false);
			errorLogPath = FilenameUtils.concat(errorLogPath, "errorLog.txt");
			
			File file = new File(errorLogPath);
			if (file.exists()){
				// Integer division rounds down to whole MiB: a 5.9 MiB log gives 5 and is deleted,
				// while a 4.99 MiB log gives 4 and is kept.
				long filesize = file.length() / 1024 / 1024;
				if (filesize >= 5)
					file.delete();
			}			
		}
		return errorLogPath;
	}
	
	/**
	 * Путь к папке varinfo внутри пути базы данных cmn
	 */	
	public String resolveVarInfoPath(){
		if (varInfoPath == null){
			// Nested under the "cmn" database path, not under the storage directory, and always
			// marked with .nomedia.
			File file = new File(getDatabaseFile(), "varinfo");
			if (!file.exists()){
				if (!file.mkdir())
					Log.e("Pathes", String.format("getPathInStorage - %s", "varinfo"));
			}
			
			NoMediaDirectory.createNoMediaFile(file);
			varInfoPath = file.getAbsolutePath();
		}
		
		return varInfoPath;
	}
	
	/**
	 * Вернет полный путь до файла varinfo
	 */	
	public String resolveVarInfoAbsolutePath(){
		if (varInfoAbsolutePath == null){
			// Points at "varinfo" in the storage directory, a different location from
			// resolveVarInfoPath; deleteVarInfo removes this one.
			File file = new File(getStorageDirectory(), "varinfo");
			varInfoAbsolutePath = file.getAbsolutePath();
		}
		return varInfoAbsolutePath;
	}	
	
	/**
	 * /ExternalStorage/Android/data/<package>/files/flags/
	 */
	public String resolveFlagsPath(){
		if (flagsPath == null)
			flagsPath = getPathInStorage("flags", true);
		return flagsPath;
	}
	
	/**
	 * /ExternalStorage/Android/data/<package>/files/cache_uil/
	 */
	public String resolveUilCachePath(){
		if (uilCachePath == null)
			uilCachePath = getPathInStorage("cache_uil", true);
		return uilCachePath;
	}
	
	/**
	 * /ExternalStorage/Android/data/<package>/files/dev/
	 */	
	public String resolveDevPath(){
		if (devPath == null)
			devPath = getPathInStorage("dev", true);
		return devPath;
	}
	
	/**
	 * Получить путь к файлу логов logcat /ExternalStorage/Android/data/<package>/files/Logs/logcat.txt
	 */	
	public String resolveLogcatPath(){
		if (logcatPath == null){
			logcatPath = getPathInStorage("Logs", false);
			logcatPath = FilenameUtils.concat(logcatPath, "logcat.txt");
			
			File file = new File(logcatPath);
			if (file.exists()){
				// Same 5 MiB whole-unit rule as the error log, applied only when the path is first
				// resolved.
				long filesize = file.length() / 1024 / 1024;
				if (filesize >= 5)
					file.delete();
			}			
		}
		return logcatPath;
	}
	
	public static File getTempDirectory(){
		return new File(getTempPath());
	}
	
	public static String getTempPath(){
		return getInstance().resolveTempPath();
	}
	
	/**
	 * /ExternalStorage/Android/data/<package>/files/temp/
	 */	
	private String resolveTempPath(){
		if (tempPath == null)
			tempPath = getPathInStorage("temp", true);
		return tempPath;
	}
	
	public static String stripExtension(String fileName)
    {
        if (!TextUtils.isEmpty(fileName))
        {
            // Using lastIndexOf with index > 0 strips only the last suffix and leaves dot-leading
            // names alone: "a.b.txt" becomes "a.b" and ".nomedia" stays unchanged. Null or empty
            // input comes back as given.
            int index = fileName.lastIndexOf(".");
            if (index > 0)
                return fileName.substring(0, index);
        }
        return fileName;
    }
	
	public static void trimCache(final ProfileSession session, boolean multiThread){
		if (session == null)
			return;
		
		// With multiThread the trim runs on BackgroundExecutors.pool and this returns at once;
		// otherwise the caller waits for the whole pass.
		if (multiThread)
			BackgroundExecutors.pool.execute(new Runnable() {
				@Override
				public void run() {
					new CacheTrimmer().trimToLimit(session);
				}
			});
		else
			new CacheTrimmer().trimToLimit(session);
	}
	
	private static class CacheTrimmer {
		/**
		 * Trimming starts at 150 MiB and stops once at most 50 MiB remain, both compared in whole
		 * MiB.
		 */
		private final static int LIMIT_THRESHOLD    = 150 * 1024 * 1024;		//150 Mb
		private final static int LIMIT_NEW          = 50 * 1024 * 1024;

		public CacheTrimmer() {			
		}
		
		public void trimToLimit(ProfileSession session){
			try{   	
				//удалить файл varinfo
				StoragePaths.deleteVarInfo();

				// Any exception here ends the whole pass silently, while failures inside the
				// deletion loop only skip that file.
				ProfilePaths profilePaths = session.getProfilePaths();

				//чистим кэш
				StoragePaths.deleteContents(profilePaths.getCacheDir());
				StoragePaths.deleteContents(profilePaths.getThumbsDir());

				//получить список файлов в хранилище
				FileSizeList fileList = new FileSizeList();
				// Only these folders count toward the limit; the cache and thumbnail folders have
				// already been emptied.
				StoragePaths.collectFilesInto(fileList, profilePaths.getAvatarsDir());
				StoragePaths.collectFilesInto(fileList, profilePaths.getMomentsDir());
				StoragePaths.collectFilesInto(fileList, profilePaths.getMediaDir());
				StoragePaths.collectFilesInto(fileList, new File(StoragePaths.getUilCachePath()));
				//временная директория
				StoragePaths.collectFilesInto(fileList, StoragePaths.getTempDirectory());

				long totalSize = fileList.getTotalSize();

				//общий размер файлов в кэше
				if (totalSize / 1024 / 1024 >= (LIMIT_THRESHOLD / 1024 / 1024)){
					List<FileSizeList.FileEntry> list = fileList.getEntries();
					// Sorts so the oldest modification time comes first and is deleted first.
					Collections.sort(list, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							return compareByModified((FileSizeList.FileEntry) o1, (FileSizeList.FileEntry) o2);
						}

						public int compareByModified(FileSizeList.FileEntry f1, FileSizeList.FileEntry f2) {
							return f1.getModified().compareTo(f2.getModified());
						}
					});

					long releasedMemory = 0;
					for(FileSizeList.FileEntry fileEntry : list)
					{
						try
						{
							// .nomedia markers are never deleted, and a delete that returns false
							// adds nothing to the released total.
							if (!fileEntry.isNoMedia() && fileEntry.deleteFile())
							{
								// The loop stops when the remaining whole MiB is at most 50:
								// starting from 160 MiB, it deletes the oldest files until less
								// than 51 MiB remain.
								releasedMemory += fileEntry.getSize();
								//достаточно освободили памяти
								if ((totalSize - releasedMemory) / 1024 / 1024 <= (LIMIT_NEW / 1024 / 1024))
									break;
							}
						}catch(Exception e){
						}
					}
				}
			}catch(Exception e){
			}		
		}
	}
	
	public static void deleteVarInfo(){
		try{
		// Any failure, including resolving the path, is swallowed.
		File file = new File(getVarInfoAbsolutePath());
		if (file.exists())
			file.delete();
		}catch(Exception e){}
	}

	public static void deleteContents(File directory){
		try{
			// Files are deleted recursively but folders, including this one, are left in place,
			// and each folder keeps its .nomedia file.
			if (directory == null || !directory.exists() || !directory.isDirectory())
				return;

			String[] children = directory.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(directory, children[i]);
				if (file.isDirectory())
					deleteContents(file);
				else{
					try {
						if (!file.getName().equals(".nomedia"))
							file.delete();
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
				}
			}
		}catch(Exception e){
			AppLogger.logThrowable(e);
		}
	}
	
	public static FileSizeList collectFiles(File directory){
		FileSizeList list = new FileSizeList();
		collectFilesInto(list, directory);
		return list;
	}

	private static void collectFilesInto(FileSizeList files, File directory){
		if (directory == null || !directory.isDirectory())
			return;

		// Recurses into subfolders so nested files are counted; a null path or a non-folder adds
		// nothing.
		for (File f : directory.listFiles()) {
			if (f .isFile())
				files.add(f);
			else
				collectFilesInto(files, f);
		}
	}
	
	public static class FileSizeList {
		private List<FileEntry> entries = new ArrayList<FileEntry>();
		/**
		 * The sum of sizes read when each entry was added; later size changes on disk are not
		 * reflected.
		 */
		private long totalSize;
		
		public long getTotalSize(){
			return totalSize;
		}
		
		public void add(File file){
			FileEntry entry = new FileEntry(file);
			entries.add(entry);
			totalSize += entry.getSize();
		}
		
		public List<FileEntry> getEntries(){
			return entries;
		}
		
		public class FileEntry {
			private File file;
			private long size;
			private Boolean noMediaFlag;
			private Date modifiedDate;
			
			public FileEntry(File file){
				this.file = file;
				// The size is read once here, and both getTotalSize and the released total use it.
				this.size = this.file.length();
			}
			
			public long getSize(){
				return size;
			}
			
			public Boolean isNoMedia(){
				// Cached after the first check; only a name exactly equal to ".nomedia" counts.
				if (noMediaFlag == null)
					noMediaFlag = this.file.getName().equals(".nomedia");					
				return noMediaFlag;
			}
			
			public Date getModified(){
				if (modifiedDate == null)
					modifiedDate = new Date(this.file.lastModified());
				return modifiedDate;
			}
			
			public boolean deleteFile() throws Exception{
				// Returns false when the file is already gone, so such entries add nothing to the
				// released total.
				return this.file.exists() && this.file.delete();
			}
		}
	}
}
