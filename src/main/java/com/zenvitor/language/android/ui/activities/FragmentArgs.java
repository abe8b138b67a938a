/*
 * Packs a fragment tag and flag bits into a nested "Fragment" Bundle, stored either on an Intent
 * or in an extras Bundle. HPActivityBase.handleFragmentIntent reads that Bundle back to switch to
 * the tab with that tag, and treats bit 0x01 of the flags as a request to reset that tab to its
 * root.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

public class FragmentArgs {

    /**
     * Flags 0 means the tab keeps its current stack instead of being reset to its root.
     */
    public static Bundle putIntentFragment(Intent intent, String tag) {
        return putIntentFragment(intent, tag, 0);
    }

    public static Bundle putIntentFragment(Intent intent, String tag, int flags) {
        Bundle args = new Bundle();
        args.putString("FragmentTag", tag);
        args.putInt("FragmentFlags", flags);
        intent.putExtra("Fragment", args);
        return args;
    }

    public static Bundle putBundleFragment(Bundle extras, String tag) {
        return putBundleFragment(extras, tag, 0);
    }

    public static Bundle putBundleFragment(Bundle extras, String tag, int flags) {
        Bundle args = new Bundle();
        args.putString("FragmentTag", tag);
        args.putInt("FragmentFlags", flags);
        extras.putBundle("Fragment", args);
        return args;
    }
}
