package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.b.a.b.a.d;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.io.File;

public class FileImageLoader extends ImageLoader {
	/**
	 * Built at class load, so ServerRegistry must already be usable.
	 */
	private static final c_2 OPTIONS = new c_2.a_2().a(true).b(true).c(true).d(false)
			.a(d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).a(new b()).a(ServerRegistry.getInstance().getStorage().getHandler()).a();
	private String currentUrl;

	@Override
	c_2 getOptions() {
		return OPTIONS;
	}

	/**
	 * After the base handling, currentUrl is forced past the wait window unless it was the URI
	 * reported. A missing local file therefore falls back to the remote URL once. url must be
	 * non-null.
	 */
	@Override
	public void a(String url, View view, com.b.a.b.a.b failReason) {
		super.a(url, view, failReason);
		if (!url.equals(currentUrl))
			super.loadForced(currentUrl, true);
	}

	public void loadUrl(String currentUrl, com.zenvitor.language.android.help_classes.Size size) {
		loadFile(null, currentUrl, size);
	}

	/**
	 * An existing local file is preferred, as its decoded file URI; otherwise currentUrl is used.
	 * A null size uses the view's current size.
	 */
	public void loadFile(File file, String currentUrl, com.zenvitor.language.android.help_classes.Size size) {
		this.currentUrl = currentUrl;
		String url = Uri.decode(file == null ? null : file.exists() ? Uri.fromFile(file).toString() : null);
		if (StringUtils.isEmpty(url))
			url = currentUrl;
		if (size != null)
			super.loadSized(url, size.getWidth(), size.getHeight());
		else
			super.load(url);
	}
}
