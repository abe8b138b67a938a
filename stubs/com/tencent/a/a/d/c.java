// Stand-in for the obfuscated WeChat sign-in messages com.tencent.a.a.d.c of the WeChat SDK:
// a_2 is the request (c = scope, d = state), b the response (e = the authorisation code).
package com.tencent.a.a.d;

public class c {
	public static class a_2 extends com.tencent.a.a.b.a_2 {
		public String c;
		public String d;
	}

	public static class b extends com.tencent.a.a.b.b {
		public String e;
	}
}
