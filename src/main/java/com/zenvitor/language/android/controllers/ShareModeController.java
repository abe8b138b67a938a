/*
 * Builds a share-mode panel on demand and routes taps on its two buttons to a ShareModeListener.
 * getView inflates the layout on its first call, caches it and wires both buttons to this object's
 * onClick. onClick matches the tapped view's id to onFacebookShare or onOtherShare; with a null
 * listener, taps do nothing.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.language.android.R;

public class ShareModeController implements View.OnClickListener {
	
	public interface ShareModeListener {
		void onFacebookShare();
		void onOtherShare();
	}

	private Context context;
	private ShareModeListener listener;
	private View view;
	private View btnFacebook;
	private View btnOther;
	
	public ShareModeController(Context context, ShareModeListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public View getView() {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Assigned before initButtons runs, so that method's calls back into getView return
			// this cached view instead of inflating again.
			this.view = inflater.inflate(R.layout.layout_share_mode, null);
			initButtons();
			bindClicks();
		}
		return view;
	}
	
	private void initButtons() {
		this.btnFacebook = this.getView().findViewById(R.id.btnShareFacebook);
		this.btnOther = this.getView().findViewById(R.id.btnShareOther);
	}
	
	private void bindClicks() {
		this.btnFacebook.setOnClickListener(this);
		this.btnOther.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == this.btnFacebook.getId()) {
			if (this.listener != null)
				this.listener.onFacebookShare();
		} else if (v.getId() == this.btnOther.getId()) {
			if (this.listener != null)
				this.listener.onOtherShare();
		}
	}

}
