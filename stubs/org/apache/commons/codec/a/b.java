// Stand-in for the obfuscated string helper org.apache.commons.codec.a.b of the app's bundled
// commons-codec: a(text) gives the text's UTF-8 bytes (null for null).
package org.apache.commons.codec.a;

import java.nio.charset.StandardCharsets;

public class b {
	public static byte[] a(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}
}
