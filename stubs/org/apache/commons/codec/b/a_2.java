// Stand-in for the obfuscated digest helper org.apache.commons.codec.b.a_2 of the app's bundled
// commons-codec: b(text) gives the MD5 digest of the text's UTF-8 bytes (through commons-codec's
// real DigestUtils).
package org.apache.commons.codec.b;

import org.apache.commons.codec.digest.DigestUtils;

public class a_2 {
	public static byte[] b(String text) {
		return DigestUtils.md5(text);
	}
}
