/*
 * Finds the ViewTrustScore with id viewLevel when constructed and passes each level given to
 * setLevel straight to it.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.custom.ViewTrustScore;

public class TrustScoreHolder extends ItemViewHolder {
	private ViewTrustScore trustScore;

	public TrustScoreHolder(View itemRootView) {
		super(itemRootView);
		trustScore = (ViewTrustScore)itemView.findViewById(R.id.viewLevel);
	}
	
	public void setLevel(int value){
		trustScore.setLevel(value);
	}
	
}
