/*
 * Shows a profile's verification state in a settings row as an icon and a one-word rating. The
 * constructor inflates and attaches the value sub-layout once. setVerification then either takes
 * the flag shortcut, or computes a score and maps it through thresholds from the server provider.
 * getVerifiedIcon and getVerifiedText apply the same score bands to pick the drawable and the
 * text.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.servers.ServerRegistry;

public class VerificationController extends ItemViewHolder {
	
	private TextHeaderController header;
	private LinearLayout panelValue;
	private ImageView img;
	
	private TextView txtValue;
	
	public TextHeaderController getHeader() {
		if (header == null)
			header = new TextHeaderController(itemView);
		
		return header;
	}
	
	public VerificationController(View view) {
		super(view);
		initViews();
	}
	
	private void initViews() {
		panelValue = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		LayoutInflater inflater = LayoutInflater.from(panelValue.getContext());
		View view = inflater.inflate(R.layout.layout_settings_value_verified, null);
		
		img = (ImageView)view.findViewById(R.id.img);
		txtValue = (TextView)view.findViewById(R.id.txtValue);
		panelValue.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setImageResource(int drawble) {
		ImageLoaderHelper.setResourceImage(img, drawble);
	}
	
	public void setHeader(String text){
		getHeader().setText(text);
	}
	
	public void setValue(String txt){
		this.txtValue.setText(txt);
	}
	
	public void setVerification(ProfileDetails prDet){
		// A profile with flag 64 set skips scoring and is shown as perfect.
		if (ProfileHelper.hasFlagsAs(prDet, 64)) {
			this.setImageResource(R.drawable.ic_verify_profile_verified_green);
			this.setValue(ProgramAccess.getString(R.string.perfect));
		} else {
			int score = ProfileHelper.computeScore(prDet);
			this.setImageResource(this.getVerifiedIcon(score));
			this.setValue(this.getVerifiedText(score, prDet));
		}
	}
	
	public void setTypeface(Typeface tf){
		getHeader().setTypeface(tf);
	}

	/**
	 * A score not above getTsDef gets yellow. Above it, a score of at least getTsPerfect or
	 * getTsGood gets green, and anything lower gets yellow. With getTsDef 20, getTsGood 50 and
	 * getTsPerfect 80, scores 20 and 30 give yellow, while 60 and 85 give green.
	 */
	private int getVerifiedIcon(int score) {
		LinkVariablesManager.LinkVariables.VariableValues values = ServerRegistry.getProvider().getBeProfile(); 
		boolean bCanBeVerified = score > values.getTsDef();
		if (bCanBeVerified) {
			if (score >= values.getTsPerfect())
				return R.drawable.ic_verify_profile_verified_green;
			else if (score >= values.getTsGood())
				return R.drawable.ic_verify_profile_verified_green;
			else
				return R.drawable.ic_verify_profile_verified_yellow;
		} else {
			return R.drawable.ic_verify_profile_verified_yellow;
		}
	}
	
	/**
	 * Uses the same bands as getVerifiedIcon but has three outcomes. With getTsDef 20, getTsGood
	 * 50 and getTsPerfect 80, score 85 gives perfect, 60 gives good and 30 gives low. Score 20
	 * also gives low, because the check against getTsDef is strict.
	 */
	private String getVerifiedText(int score, ProfileDetails prDet) {
		LinkVariablesManager.LinkVariables.VariableValues values = ServerRegistry.getProvider().getBeProfile();
		boolean bCanBeVerified = score > values.getTsDef();
		if (bCanBeVerified) {
			if (score >= values.getTsPerfect())
				return ProgramAccess.getString(R.string.perfect);
			else if (score >= values.getTsGood())
				return ProgramAccess.getString(R.string.good);
			return ProgramAccess.getString(R.string.low);
		} else {
			return ProgramAccess.getString(R.string.low);
		}
	}

}
