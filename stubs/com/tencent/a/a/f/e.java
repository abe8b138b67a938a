// Stand-in for the obfuscated WeChat API factory com.tencent.a.a.f.e of the WeChat SDK.
package com.tencent.a.a.f;

import android.content.Context;

public class e {
	public static b a(Context context, String appId, boolean checkSignature) {
		return new b();
	}
}
