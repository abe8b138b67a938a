// Stand-in for the obfuscated logger class org.apache.log4j.l of the app's bundled log4j; it
// writes through the real org.apache.log4j.Logger of log4j:log4j 1.2.17 (Maven Central).
// b(name) gives the named logger; a(message) logs at INFO, a(message, throwable) at ERROR.
package org.apache.log4j;

public class l {
	private final Logger logger;

	private l(Logger logger) {
		this.logger = logger;
	}

	public static l b(String name) {
		return new l(Logger.getLogger(name));
	}

	public void a(Object message) {
		logger.info(message);
	}

	public void a(Object message, Throwable t) {
		logger.error(message, t);
	}
}
