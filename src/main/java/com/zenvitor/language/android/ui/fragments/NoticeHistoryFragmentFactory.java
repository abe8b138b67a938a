/*
 * Provides the notice history page to a FragmentSwitcher: the tag "notice" yields a
 * FragmentNoticeHistory carrying the given arguments, and any other tag returns null.
 */
package com.zenvitor.language.android.ui.fragments;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;

public class NoticeHistoryFragmentFactory extends FragmentSwitcher 
{
	public NoticeHistoryFragmentFactory(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected FragmentTabsBase createFragment(String tag, Bundle args) {
		FragmentTabsBase fragment = null;
        switch (tag) {
        case "notice":
        	fragment = new FragmentNoticeHistory();
            break;
        }
        if (fragment != null)
        	fragment.setArguments(args);
        
		return fragment;
	}
}
