/*
 * Lists the sound names held by the SoundPlayer singleton, one NotificationSoundControl row per
 * name, and shows a check on the row whose name equals the selected sound. The count and the items
 * are read from the singleton on each call rather than copied.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.controllers.NotificationSoundControl;
import com.zenvitor.language.android.help_classes.SoundPlayer;

public class AdapterNotificationSounds extends BaseAdapter {

	private final Context context;
	/**
	 * Initial selection; setSelectedSound replaces it but doesn't redraw the list.
	 */
	private String selectedSound = "sp0";
	
	public AdapterNotificationSounds(Context context) {
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		return getSoundAt(position);
	}
	
	@Override
	public int getCount() {
		return SoundPlayer.instance.getSoundNames().size();
	}

	public String getSoundAt(int position) {
		return (SoundPlayer.instance.getSoundNames().size() > position) ? 
				SoundPlayer.instance.getSoundNames().get(position) : null;
	}
	
	public void setSelectedSound(String selectedSound) {
		this.selectedSound = selectedSound;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		String sound = getSoundAt(i);
		View viewResult = view;
		NotificationSoundControl holder = null;
		// A new row gets a new control; a recycled row's control is read from its tag.
		if (viewResult == null)
		{
			holder = new NotificationSoundControl(context);
			viewResult = holder.getView();
		}
		else
			holder = (NotificationSoundControl)viewResult.getTag();
		
		holder.setSound(sound);
		// The check is recomputed on every bind, so a recycled row drops a stale check.
		holder.setCheckVisible(selectedSound.compareTo(sound) == 0 );
		return viewResult;
	}
}
