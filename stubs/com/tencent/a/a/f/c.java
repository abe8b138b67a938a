// Stand-in for the obfuscated event handler interface com.tencent.a.a.f.c of the WeChat SDK.
package com.tencent.a.a.f;

public interface c {
	void a(com.tencent.a.a.b.a_2 request);

	void a(com.tencent.a.a.b.b response);
}
