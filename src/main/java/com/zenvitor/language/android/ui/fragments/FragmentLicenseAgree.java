/*
 * Shows the license agreement screen: the layout's header and body are filled from string
 * resources, with the body parsed as HTML. Each time the view is created, one analytics event is
 * logged. A back-button press asks the tab callback target to go back from this fragment.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FragmentLicenseAgree extends HPFragment implements View.OnClickListener {	
	private View rootView;
	private View backButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_licenseagreement, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// initBackButton must run before initContent, because initContent registers the click
		// listener on backButton and would dereference a null field otherwise.
		initBackButton();
		initContent();
		Analytics.logEvent("Show License Agreement");
	}
		
	private void initBackButton() {
		backButton = rootView.findViewById(R.id.btnBack);
	}
	
	private void initContent() {
		((TextView)rootView.findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.license_agreement));
		((TextView)rootView.findViewById(R.id.txtLicenseAgreement)).setText(Html.fromHtml(ProgramAccess.getString(R.string.license_agreement_text)));
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// With no callback target the click is ignored. A target that is not a
		// FragmentCallbacksTab makes the cast throw ClassCastException.
		FragmentCallbacksTab callbacks = (FragmentCallbacksTab) getCallbackTarget();
		if (callbacks == null)
			return;
		
		int id = view.getId();
		if(id == R.id.btnBack)
			callbacks.goBack(this);
	}
}
