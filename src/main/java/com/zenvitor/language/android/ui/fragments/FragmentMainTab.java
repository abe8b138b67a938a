/*
 * Empty abstract subtype of HPFragment that declares no members of its own.
 */
package com.zenvitor.language.android.ui.fragments;

public abstract class FragmentMainTab extends HPFragment {

}
