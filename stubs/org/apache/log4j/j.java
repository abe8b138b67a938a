// Stand-in for the obfuscated log level class org.apache.log4j.j of the app's bundled log4j
// (log4j:log4j 1.2.17 from Maven Central holds the real Level, which this wraps).
// c = errors only, f = debug and up.
package org.apache.log4j;

public class j {
	public static final j c = new j(Level.ERROR);
	public static final j f = new j(Level.DEBUG);

	final Level level;

	private j(Level level) {
		this.level = level;
	}
}
