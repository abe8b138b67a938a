// Stand-in for the obfuscated WeChat API com.tencent.a.a.f.b of the WeChat SDK. There is no WeChat
// app here: a() (is WeChat installed) is false unless a test set setInstalled(true); a(request)
// sends nothing and says whether WeChat took it; a(intent, handler) hands the handler a sign-in
// response that the intent carries (extras "wx_errcode", "wx_code"), as WeChat's answer would.
package com.tencent.a.a.f;

import android.content.Intent;

public class b {
	private static boolean installed;

	/** For tests: whether the stand-in WeChat app is installed. */
	public static void setInstalled(boolean value) {
		installed = value;
	}

	public boolean a() {
		return installed;
	}

	public boolean a(com.tencent.a.a.b.a_2 request) {
		return installed;
	}

	public boolean a(Intent intent, c handler) {
		if (intent == null || !intent.hasExtra("wx_errcode"))
			return false;
		com.tencent.a.a.d.c.b response = new com.tencent.a.a.d.c.b();
		response.a = intent.getIntExtra("wx_errcode", -1);
		response.e = intent.getStringExtra("wx_code");
		handler.a(response);
		return true;
	}
}
