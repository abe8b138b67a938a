/*
 * A registration step that offers two choices, provide now or provide later, and forwards the one
 * picked to a RegistrationListener set by the host through setListener. onViewCreated binds and
 * wires both buttons so their taps reach onClick. onKey sends the back key down the same
 * provide-later path as the button. Neither choice has any effect until a listener has been set.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

@Deprecated
public class FragmentRegistrationFull4 extends HPFragment implements View.OnClickListener, KeyEventListener {
	private View provideNowButton, provideLaterButton;
	private RegistrationListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_registration_full_4, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setListeners();
	}
	
	/**
	 * Must run before setListeners, which dereferences both button fields and would throw if they
	 * were still null.
	 */
	private void bindViews(View view) {
		provideNowButton = view.findViewById(R.id.btnProvideNow);
		provideLaterButton = view.findViewById(R.id.btnProvideLater);
	}
	
	private void setListeners() {
		provideNowButton.setOnClickListener(this);
		provideLaterButton.setOnClickListener(this);
	}
	
	public void setListener(RegistrationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and is handled exactly like tapping provide later;
		// any other key returns false so it passes on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dispatchProvideLater();
			return true;
		}
		return false;
	}
	
	@Override
	public int getListSize() {
		return ActivityVerifyPhone.VerifyStep.RESULT.code;
	}
	
	@Override
	public void onClick(View v) {
		// Matches by view id, so the two buttons need distinct ids in the layout or the
		// provide-later branch could never be reached.
		if (v.getId() == provideNowButton.getId()) {
			if (listener != null)
				listener.onProvideNow();
		} else if (v.getId() == provideLaterButton.getId()) {
			dispatchProvideLater();
		}
	}
	
	private void dispatchProvideLater() {
		if (listener != null)
			listener.onProvideLater();
	}
	
	public interface RegistrationListener {
		public void onProvideLater();
		
		public void onProvideNow();
	}
}
