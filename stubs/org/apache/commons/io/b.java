// Stand-in for the obfuscated file helper org.apache.commons.io.b of the app's bundled commons-io
// (the served commons-io holds only the real names, which this uses): a(from, to) copies a file,
// c(file) deletes a file or a whole folder (nothing to do when it is missing).
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;

public class b {
	public static void a(File source, File target) throws IOException {
		FileUtils.copyFile(source, target);
	}

	public static void c(File file) throws IOException {
		if (file.exists())
			FileUtils.forceDelete(file);
	}
}
