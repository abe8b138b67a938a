// Stand-in for the target image size of the obfuscated image-loading library com.b.a.
package com.b.a.b.a;

public class e {
	private final int width;
	private final int height;

	public e(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int a() {
		return width;
	}

	public int b() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
