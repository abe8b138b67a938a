/*
 * Wraps the launch intent for ActivityConversation, reading and writing chat and user details as
 * extras. The user profile travels as its string form and is parsed back on read. Share data is
 * only read and removed here: getShareType defaults to 0 and removeShareData clears both share
 * keys together.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.ui.activities.ActivityConversation;

public class ConversationIntent extends IntentLauncher {

	public ConversationIntent(Context context) {
		super(context);
	}

	public ConversationIntent(Intent intent) {
        super(intent);
    }

	@Override
	protected Class getActivityClass() {
		return ActivityConversation.class;
	}

	@Override
	public String getAction() {
		return null;
	}

	public void setUser(ProfileDetails user)
	{
		// Stores user.toString(), which getUser parses back with ProfileFactory.parseProfile; user
		// must be non-null since toString is called on it.
		getLaunchIntent().putExtra("User", user.toString());
	}

	public ProfileDetails getUser()
	{
		return ProfileFactory.parseProfile(getLaunchIntent().getStringExtra("User"));
	}

	public void setChatId(String chatId)
	{
		getLaunchIntent().putExtra("ChatId", chatId);
	}

	public String getChatId()
	{
		return getLaunchIntent().getStringExtra("ChatId");
	}
	
	public void setUserId(String userId)
	{
		getLaunchIntent().putExtra("UserId", userId);
	}
	
	public String getUserId()
	{
		return getLaunchIntent().getStringExtra("UserId");
	}

	public void setMessage(String message)
	{
		getLaunchIntent().putExtra("Message", message);
	}

	public int getShareType()
	{
		return getLaunchIntent().getIntExtra("ShareType", 0);
	}

	public String getMessage()
	{
		return getLaunchIntent().getStringExtra("Message");
	}

	public void setChatType(int value)
	{
		getLaunchIntent().putExtra("ChatType", value);
	}

	/**
	 * Absent chat type reads as 0, the same default as ShareType.
	 */
	public int getChatType()
	{
		return getLaunchIntent().getIntExtra("ChatType", 0);
	}

	public void setExtra(Bundle value)
	{
		getLaunchIntent().putExtra("Extra", value);
	}
	/**
	 * Reads a flag set elsewhere; false when the conversation was not opened from a notification.
	 */
	public boolean isLaunchFromNotify(){
		return  getLaunchIntent().getBooleanExtra("launchFromNotify", false);
	};
	public Bundle getExtras()
	{
		// Returns the whole extras bundle, including User, ChatId, Message and any Extra bundle
		// set through setExtra.
		return getLaunchIntent().getExtras();
	}

	public void removeMessage()
	{
		// Removing the message after it is used means a relaunch with the same intent will not
		// show it again.
		getLaunchIntent().removeExtra("Message");
	}

	public void removeShareData()
	{
		getLaunchIntent().removeExtra("ShareType");
		getLaunchIntent().removeExtra("ShareData");
	}
}
