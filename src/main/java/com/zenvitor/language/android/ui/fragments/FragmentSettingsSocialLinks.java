/*
 * Shows the social links settings screen with a back button, Facebook and Google buttons, and an
 * app-links header. Views are found and then configured once the view exists. The Facebook button
 * is styled as unlink and the Google button as link, but tapping either one only shows a
 * coming-soon toast. The back button reports to an EventListener handed over through
 * onItemSelected and does nothing until one is set.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonHolder;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

public class FragmentSettingsSocialLinks extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
	
	/**
	 * Kept from onCreateView and used there for inflation.
	 */
	private LayoutInflater inflater;
	/**
	 * Set only through onItemSelected, and null until then.
	 */
	private EventListener listener;
	
	private View backButton;
	private ButtonHolder facebookButton;
	private ButtonHolder googleButton;
	private TextHeaderController appLinksHeader;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	this.inflater = inflater;
    	
		return this.inflater.inflate(R.layout.fragment_sociallinkssettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        setupViews();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        Analytics.logEvent("Show Social LinkVariables");
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getListSize() {
		// Returns the tab id of the social links entry from the settings tab enum.
		return ActivityNavigationSettings.SettingsTab.SOCIAL_LINKS.getTabId();
	}
	
    @Override
    public void onItemSelected(EventListener l) {
    	listener = l;
    }
    
    /**
     * Reads from getView(), so it must run after onCreateView has returned the layout.
     */
    private void findViews()
    {
	    backButton = getView().findViewById(R.id.btnBack);
	    facebookButton = new ButtonHolder(getView().findViewById(R.id.btnFacebook));
	    googleButton = new ButtonHolder(getView().findViewById(R.id.btnGoogle));
	    appLinksHeader = new TextHeaderController(getView().findViewById(R.id.viewHeaderSocialAppLinks));
    }
    
    private void setupViews()
    {
	    ((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.settings));
	    backButton.setOnClickListener(this);
	    facebookButton.setHeaderText(ProgramAccess.getString(R.string.facebook));
	    facebookButton.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_pals_facebook_pressed));
	    facebookButton.setStyle(ButtonHolder.ButtonStyle.UNLINK);
	    facebookButton.setOnClickListener(this);
	    googleButton.setHeaderText(ProgramAccess.getString(R.string.google_plus));
	    googleButton.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_pals_google_pressed));
	    googleButton.setStyle(ButtonHolder.ButtonStyle.LINK);
	    googleButton.setOnClickListener(this);
	    appLinksHeader.setText(ProgramAccess.getString(R.string.social_app_links));
    }
    
    private void showComingSoon() {
    	Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
    }
 
	@Override
	public void onItemChanged(Object sender) { }

	@Override
	public void onEvent(Object sender, int code, Object data) { }

	@Override
	public void onClick(View v) {
		// Back sends event code 0 with no data to the listener. Every other click, which here
		// means the two social buttons, shows the coming-soon toast.
		if(v.getId() == backButton.getId())
		{
			if(listener != null)
				listener.onEvent(this, 0, null);
		}
		else
		{
			showComingSoon();
		}
	}

    @Override
    public boolean onKey(final int keyCode, final KeyEvent event) {
        return false;
    }
}
