/*
 * Keeps one visible tab fragment inside the pnlContent container and switches among fragments
 * found by tag in the FragmentManager, creating missing ones through the subclass's
 * createFragment. The primary fragment is the one last shown: switchTo hides it, adds or shows the
 * target and records the target as primary. saveState stores the primary's tag under
 * "primaryFragment" and restoreState looks it up again, so after recreation the switcher knows
 * which existing fragment is current.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.language.android.R;

public abstract class FragmentSwitcher {
    private final FragmentManager fragmentManager;
    private FragmentTabsBase primaryFragment;

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentTabsBase getPrimaryFragment() {
        return this.primaryFragment;
    }

    protected void restoreFragment(String tag) {
        FragmentTabsBase fragment = (FragmentTabsBase) fragmentManager.findFragmentByTag(tag);
        primaryFragment = fragment;
    }

    /**
     * Returns false when the current tab refuses to be left, or when no fragment exists or can be
     * made for tag; otherwise commits the transaction and returns true.
     */
    public boolean switchTo(String tag, Bundle args, boolean forceRecreate) {
        FragmentManager manager = fragmentManager;

        String currentTag = null;
        if (primaryFragment != null) {
            if (!primaryFragment.isTabSwitchAllowed())
                return false;
            currentTag = primaryFragment.getTag();
        }
        FragmentTabsBase fragment = (FragmentTabsBase) manager.findFragmentByTag(tag);

        boolean created = false;
        // A forced recreation builds a new fragment (with the given args) even when one is held.
        if (fragment == null || forceRecreate) {
            fragment = createFragment(tag, ensureBundle(args));
            created = true;
        }

        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();

            if (forceRecreate) {
                // replace removes the fragments already added to the container, so the hide and
                // add steps are not needed on this path.
                transaction.replace(R.id.pnlContent, fragment, tag);
            } else {
                if (!fragment.equals(primaryFragment)) {
                    if (primaryFragment != null)
                        transaction.hide(primaryFragment);
                }

                // A fragment found by tag is normally already added, so only a newly created one
                // is attached to the container here.
                if (!fragment.isAdded()) {
                    transaction.add(R.id.pnlContent, fragment, tag);
                }
            }

            transaction.show(fragment);

            transaction.commit();
            // New fragments get neither hook. Reselecting the current tag calls onBackPressed,
            // and any other existing tag restores its state from args.
            if (!created) {
                if (tag.equals(currentTag)) {
                    fragment.onBackPressed();
                } else {
                    fragment.restoreTabState(args);
                }
            }
            primaryFragment = fragment;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only sets the primary fragment and adds or shows nothing, so the fragment manager's own
     * restored state must already hold a fragment with that tag; if none is found, the primary
     * becomes null.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String primaryTag = savedInstanceState.getString("primaryFragment", null);
            if (primaryTag != null)
                restoreFragment(primaryTag);
        }
    }

    public Bundle saveState(ClassLoader cl) {
        Bundle outState = new Bundle(cl);
        onSaveState(outState);
        return outState;
    }

    protected void onSaveState(Bundle outState) {
        if (primaryFragment != null) {
            String primaryTag = primaryFragment.getTag();
            if (primaryTag != null)
                outState.putString("primaryFragment", primaryTag);
        }
    }

    private Bundle ensureBundle(Bundle args) {
        return args == null ? new Bundle() : args;
    }

    protected abstract FragmentTabsBase createFragment(String tag, Bundle args);
}
