/*
 * Copies an input stream into a file in 8 KB chunks, creating parent directories first; it returns
 * true only when the copy and both closes succeed.
 */
package com.zenvitor.android.common.servers.central.download;

import com.zenvitor.android.common.logging.AppLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamWriter implements StreamSaver {
	final static public StreamWriter INSTANCE = new StreamWriter();
	
	public StreamWriter() {
	}
	
	@Override
	public boolean save(InputStream stream, File file) {
		return writeStream(stream, file);
	}

	public static boolean writeStream(InputStream inputStream, File outputFile) {
		File outputDir = outputFile.getParentFile();
		if (!outputDir.exists())
			outputDir.mkdirs();
		boolean ret = false;
		// A null stream writes nothing and returns false, though the directories have already been
		// made.
		if (inputStream != null) {
			try {
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
				try {
					byte[] buffer = new byte[1024 * 8];
					int length = 0;
					// Stops at end of stream (-1); a read that returns 0 also ends the copy.
					while ((length = inputStream.read(buffer, 0, buffer.length)) > 0)
						outputStream.write(buffer, 0, length);
				} finally {
					outputStream.close();
				}
				inputStream.close();
				ret = true;
			} catch (IOException e) {
				// An I/O failure deletes the partial file; other exceptions are only logged and
				// leave the file in place.
				AppLog.logError(e);
				outputFile.delete();
			} catch (Exception e) {
				AppLog.logError(e);
			}
		}
		return ret;
	}
}
