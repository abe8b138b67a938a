// Stand-in for the obfuscated file name helper org.apache.commons.io.c of the app's bundled
// commons-io (through the served commons-io's FilenameUtils): e(path) = the name after the last
// folder separator, g(name) = the extension without the dot, h(name) = the name without folders
// and extension.
package org.apache.commons.io;

public class c {
	public static String e(String path) {
		return FilenameUtils.getName(path);
	}

	public static String g(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}

	public static String h(String fileName) {
		return FilenameUtils.getBaseName(fileName);
	}
}
