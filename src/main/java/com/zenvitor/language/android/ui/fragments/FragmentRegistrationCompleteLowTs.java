/*
 * Shows a two-button screen and forwards Skip and Next taps to a LowTsListener set by the owner.
 * With no listener set, the taps do nothing.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.Item;

public class FragmentRegistrationCompleteLowTs extends Fragment implements View.OnClickListener {
	private View nextButton;
	private View skipButton;

	public static interface LowTsListener extends Item {
		void onSkip();
		void onNext();
	}
	private LowTsListener listener;

	public void setListener(LowTsListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_regcompletelowts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Buttons are looked up in the view passed in, so this works before getView() is wired.
		bindButtons(view);
	}
	
	private void bindButtons(View view) {
		skipButton = view.findViewById(R.id.btnSkip);
		nextButton = view.findViewById(R.id.btnNext);
		skipButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Adds nothing to the default resume behaviour.
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Both button fields are assigned in onViewCreated, before any click can arrive.
		if(v.getId() == nextButton.getId()) {
			if (listener != null)
				listener.onNext();
		}
		else if(v.getId() == skipButton.getId()) {
			if (listener != null)
				listener.onSkip();
		}
	}
}
