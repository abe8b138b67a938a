// Stand-in for the obfuscated hex encoder org.apache.commons.codec.a.a_2 of the app's bundled
// commons-codec: a(bytes) gives the lower-case hex digits (through commons-codec's real Hex).
package org.apache.commons.codec.a;

import org.apache.commons.codec.binary.Hex;

public class a_2 {
	public static char[] a(byte[] data) {
		return Hex.encodeHex(data);
	}
}
