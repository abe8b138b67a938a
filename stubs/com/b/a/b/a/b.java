// Stand-in for the failure reason of the obfuscated image-loading library com.b.a (not served on
// Maven Central); written from its callers in chatitem and help_classes.
package com.b.a.b.a;

public class b {
	private final Throwable cause;

	public b(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "Image loading failed" + (cause == null ? "" : ": " + cause);
	}
}
