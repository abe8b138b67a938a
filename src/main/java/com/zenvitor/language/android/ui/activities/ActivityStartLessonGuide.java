/*
 * Shows a guide screen with three buttons once the session is ready. Cancel just closes the guide.
 * The chat button opens ActivityNavigationChat as is, and the find button opens the same activity
 * with the find-pals tab flag set through putFindPalsTab. Both of those also finish the guide so
 * Back does not return to it. Views are looked up only after the isFinishing check, so a closing
 * activity skips inflating the layout.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;

public class ActivityStartLessonGuide extends HPActivityBase implements View.OnClickListener{

	private View btnCancel;
	private View btnOpenChat;
	private View btnOpenFind;

	@Override
	protected void onSessionReady(Bundle savedInstanceState, final ProfileSession mProfile) {
		if (isFinishing())
			return;
		setContentView(R.layout.activity_startlessonguide);
		btnCancel = findViewById(R.id.btnCancel);
		btnOpenChat = findViewById(R.id.btnOpenChat);
		btnOpenFind = findViewById(R.id.btnOpenFind);

		btnCancel.setOnClickListener(this);
		btnOpenChat.setOnClickListener(this);
		btnOpenFind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnCancel.getId())
			finish();
		else if (v.getId() == btnOpenChat.getId()){
			startActivity(new Intent(ActivityStartLessonGuide.this, ActivityNavigationChat.class));
			finish();
		}else if (v.getId() == btnOpenFind.getId()){
			Intent intent = new Intent(ActivityStartLessonGuide.this, ActivityNavigationChat.class);
			ActivityNavigationChat.putFindPalsTab(intent, true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected Timer2 createDataSource(){
		return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
	}
}
