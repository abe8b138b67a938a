// Stand-in for the obfuscated request base class com.tencent.a.a.b.a_2 of the WeChat SDK.
package com.tencent.a.a.b;

public abstract class a_2 {
	/** The request's transaction id. */
	public String a;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{transaction=" + a + "}";
	}
}
