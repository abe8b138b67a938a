package com.zenvitor.android.common.installation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes the parts of an installation file, as its scheme lists them, from a stream into the
 * content's files folder or its database folder. After each part the listener is told the stage
 * (the index of the part just written) and the bytes read.
 */
public class Downloader {
	private static final int BUFFER_SIZE = 8192;

	public interface ProgressListener {
		void onProgress(int readState, int totalSize, DownloadProgress result) throws InstallationException;
	}

	private final File targetDir;
	private final File databaseDir;
	private ProgressListener listener;

	public Downloader(File targetDir, File databaseDir) {
		this.targetDir = targetDir;
		this.databaseDir = databaseDir;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the parts from index start on; the stream must stand at the beginning of that part.
	 * A stream that ends inside a part is an IOException.
	 */
	public void read(InputStream in, List<InstallationScheme> schemes, int start) throws IOException, InterruptedException {
		if (schemes == null)
			throw new InstallationException(InstallationError.BAD_FILE_FORMAT);
		byte[] buffer = new byte[BUFFER_SIZE];
		for (int i = start; i < schemes.size(); i++) {
			InstallationScheme scheme = schemes.get(i);
			// Only the last path segment of the name is used, so a part cannot be written outside its folder.
			File file = new File(scheme.isDatabase() ? databaseDir : targetDir, new File(scheme.getName()).getName());
			OutputStream out = new FileOutputStream(file);
			int left = scheme.getSize();
			try {
				while (left > 0) {
					if (Thread.interrupted())
						throw new InterruptedException();
					int read = in.read(buffer, 0, Math.min(buffer.length, left));
					if (read < 0)
						throw new IOException("stream ended inside " + scheme.getName());
					out.write(buffer, 0, read);
					left -= read;
				}
			} finally {
				out.close();
			}
			if (listener != null)
				listener.onProgress(i, schemes.size(), new DownloadProgress(scheme.getSize()));
		}
	}
}
