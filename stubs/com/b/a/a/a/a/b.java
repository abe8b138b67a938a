// Stand-in for the age-limited disk cache of the obfuscated image-loading library com.b.a: one
// file per image uri in a folder; a file older than the age limit counts as missing.
package com.b.a.a.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class b {
	private final File cacheDir;
	private final long maxAgeMillis;

	/** maxAgeSeconds: how long a cached file stays valid. */
	public b(File cacheDir, long maxAgeSeconds) {
		this.cacheDir = cacheDir;
		this.maxAgeMillis = maxAgeSeconds * 1000L;
	}

	/** The cached file for the uri, or null when there is none or it is too old. */
	public File a(String imageUri) {
		File file = fileFor(imageUri);
		if (!file.exists())
			return null;
		if (maxAgeMillis > 0 && System.currentTimeMillis() - file.lastModified() > maxAgeMillis) {
			file.delete();
			return null;
		}
		return file;
	}

	/** Stores the stream's bytes for the uri and returns the file. */
	public File a(String imageUri, InputStream in) throws IOException {
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		File file = fileFor(imageUri);
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("Cannot write " + file);
		}
		return file;
	}

	private File fileFor(String imageUri) {
		return new File(cacheDir, Integer.toHexString(imageUri.hashCode()) + "_" + imageUri.length());
	}
}
