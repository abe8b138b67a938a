// Stand-in for the decoding scale types of the obfuscated image-loading library com.b.a.
package com.b.a.b.a;

public enum d {
	/** The image is down-sampled by a power of 2 while it still covers the target size. */
	IN_SAMPLE_POWER_OF_2
}
