/*
 * Builds a fragment from a bundle; the EMPTY instance ignores the bundle and always returns null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentFactory {
    Fragment createFragment(Bundle bundle);

    FragmentFactory EMPTY = new FragmentFactory() {
        @Override
        public Fragment createFragment(Bundle bundle) {
            return null;
        }
    };
}
