/*
 * Fragment with no behavior beyond what HPFragment provides.
 */
package com.zenvitor.language.android.ui.fragments;

public class FragmentImagePage extends HPFragment {
}
