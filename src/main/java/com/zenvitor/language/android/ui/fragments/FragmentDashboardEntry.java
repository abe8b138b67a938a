/*
 * Abstract HPFragment subtype with no members, extended by FragmentEQDashboard.
 */
package com.zenvitor.language.android.ui.fragments;

public abstract class FragmentDashboardEntry extends HPFragment {
}
