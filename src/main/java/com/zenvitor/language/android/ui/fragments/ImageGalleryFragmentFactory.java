/*
 * Supplies a FragmentImagePage for the tag "tabFragmentImageGallery" and passes the caller's
 * arguments to it; any other tag returns null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class ImageGalleryFragmentFactory extends FragmentSwitcher 
{
	public ImageGalleryFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) {
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "tabFragmentImageGallery":
        	fragment = new FragmentImagePage();
            break;
        }
        // Arguments are attached only when a fragment was built, so an unknown tag leaves args
        // untouched.
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
