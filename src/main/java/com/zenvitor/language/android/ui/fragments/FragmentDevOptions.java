/*
 * Developer-options fragment that inflates fragment_dev_parent, reads an optional "Tag" string
 * from its arguments when created, and exposes its callback target typed as DevOptionsHost.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;

public class FragmentDevOptions extends HPFragment implements View.OnClickListener {
	private String tag;

	@Override
	public Object getCallbackTarget() {
		// Returns the superclass target cast to DevOptionsHost, so a target of any other type
		// makes the cast throw ClassCastException.
		return getCallbackHost();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null)
			tag =  bundle.getString("Tag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dev_parent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews(view);
	}

	private void setupViews(View mainView) {
	}

	@Override
	public void onClick(View v) {
	}

	public DevOptionsHost getCallbackHost() {
		return (DevOptionsHost)super.getCallbackTarget();
	}

	public interface DevOptionsHost {
	}
}
