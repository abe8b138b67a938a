// Stand-in for the obfuscated response base class com.tencent.a.a.b.b of the WeChat SDK: a is the
// error code, 0 for success.
package com.tencent.a.a.b;

public abstract class b {
	public int a;
	/** The error text. */
	public String b;
}
