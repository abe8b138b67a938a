// Stand-in for the task processing order of the obfuscated image-loading library com.b.a.
package com.b.a.b.a;

public enum g {
	FIFO,
	LIFO
}
