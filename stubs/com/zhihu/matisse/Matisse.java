// Stand-in for com.zhihu.matisse.Matisse of the Matisse media picker (not served on Maven Central).
// from(activity or fragment).choose(types) gives a SelectionCreator whose forResult(requestCode) opens
// the picker, ui.MatisseActivity; obtainResult(data) reads the picked Uris from the picker's result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.ui.MatisseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
	private final WeakReference<Activity> activity;
	private final WeakReference<Fragment> fragment;

	private Matisse(Activity activity, Fragment fragment) {
		this.activity = new WeakReference<Activity>(activity);
		this.fragment = new WeakReference<Fragment>(fragment);
	}

	public static Matisse from(Activity activity) {
		return new Matisse(activity, null);
	}

	public static Matisse from(Fragment fragment) {
		return new Matisse(fragment.getActivity(), fragment);
	}

	/** The picked Uris of a picker result, or null when there are none. */
	public static List<Uri> obtainResult(Intent data) {
		return data == null ? null : data.<Uri>getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
	}

	public SelectionCreator choose(Set<MimeType> mimeTypes) {
		return new SelectionCreator(this, mimeTypes);
	}

	void start(Intent intent, int requestCode) {
		Fragment f = fragment.get();
		if (f != null) {
			f.startActivityForResult(intent, requestCode);
			return;
		}
		Activity a = activity.get();
		if (a != null)
			a.startActivityForResult(intent, requestCode);
	}

	Activity getActivity() {
		return activity.get();
	}

	static ArrayList<String> mimeNames(Set<MimeType> types) {
		ArrayList<String> names = new ArrayList<String>();
		for (MimeType type : types)
			names.add(type.getMimeTypeName());
		return names;
	}
}
