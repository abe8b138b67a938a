// Stand-in for the draggable item view holder interface of the obfuscated advrecyclerview library
// (com.h6ah4i.android.widget.advrecyclerview.c): a(int) sets, a() reads the drag state flags.
package com.h6ah4i.android.widget.advrecyclerview.c;

public interface e {
	void a(int flags);

	int a();
}
