/*
 * Abstract list adapter whose subclasses must also refresh a supplied list of views.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AdapterOrdering extends BaseAdapter {
	public abstract void updateViews(List<View> views);
}
