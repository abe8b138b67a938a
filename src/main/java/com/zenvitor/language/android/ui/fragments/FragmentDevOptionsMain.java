/*
 * Developer-options menu fragment that inflates fragment_dev_parent, sets itself as click listener
 * on the two hidden-settings buttons, and turns clicks into calls on the DevOptionsMainListener
 * taken from the superclass callback target. An optional "Tag" argument read in onCreate is handed
 * back through onTagSelected when a click from btnCancel arrives.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;

public class FragmentDevOptionsMain extends HPFragment implements View.OnClickListener {
	private String tag;

	@Override
	public Object getCallbackTarget() {
		// Delegates to getListener, which only casts super.getCallbackTarget(); a target that is
		// not a DevOptionsMainListener makes that cast throw ClassCastException.
		return getListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		// Without arguments, tag stays null and onTagSelected receives null.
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
		bindButtons(view);
	}

	private void bindButtons(View mainView) {
		mainView.findViewById(R.id.btnHiddenAppSettings).setOnClickListener(this);
		mainView.findViewById(R.id.btnHiddenUserSettings).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		DevOptionsMainListener listener = getListener();
		// With no listener, every click is dropped.
		if (listener == null)
			return;
		switch (v.getId()) {
			case R.id.btnHiddenAppSettings:
				listener.onAppSettingsClick();
				break;
			case R.id.btnHiddenUserSettings:
				listener.onUserSettingsClick();
				break;
			case R.id.btnCancel:
				listener.onTagSelected(tag);
				break;
		}
	}

	public DevOptionsMainListener getListener() {
		return (DevOptionsMainListener)super.getCallbackTarget();
	}

	public interface DevOptionsMainListener {
		void onAppSettingsClick();

		void onUserSettingsClick();

		void onTagSelected(String tag);
	}
}
