/*
 * Shows the notification history screen in a fragment switcher, with a header and a back button.
 * On first creation it opens the "notice" fragment with the role set to BOTH. Each time the
 * session is ready it tints the status bar from the "InitialRole" extra and sends the schedule
 * actions for the "Role" extra, stamped with the current time. Clicks from the history fragment
 * open a profile or a post details screen, and a result from the post screen can show a
 * not-available toast.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.window.StatusBarTint;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentNotificationItem;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentNoticeHistory;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.NoticeHistoryFragmentFactory;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.MomentTasks;

public class ActivityEQNotice extends HPActivityBase implements View.OnClickListener, FragmentNoticeHistory.NoticeHistoryHost {
	private View backButton;

    //region Activity Life Cycle
	@Override
	protected void onSessionReady(final Bundle savedInstanceState, final ProfileSession profile) {
		setContentView(R.layout.activity_eq_notice);
        getProfile12();

		// This runs only on a fresh start. After recreation the fragment manager restores the
		// fragment that was shown, so navigation is skipped.
		if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("Role", UserRole.BOTH.toString());
			navigateWithArgs("notice", args);
		}
		onSettings();
		reload();
	}

    private void reload() {
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getStringById(R.string.notifications));
    }

    private void getProfile12(){
        // A missing or empty extra leaves the default status bar color. TEACHER selects green and
        // every other role selects purple. A string that is not a UserRole name makes valueOf
        // throw, which is logged, and the color stays unchanged.
        String sRole = getIntent().getStringExtra("InitialRole");
        if (StringUtils.isEmpty(sRole))
            return;

        try {
            UserRole role = UserRole.valueOf(sRole);
            if (role == UserRole.TEACHER)
                StatusBarTint.setStatusBarColor(this, getWindow(), ProgramAccess.getColorById(R.color.lrp_green14));
            else
                StatusBarTint.setStatusBarColor(this, getWindow(), ProgramAccess.getColorById(R.color.lrp_purple11));
        } catch(Exception e){
           AppLogger.logThrowable(e);
        }
    }

    private void onSettings() {
        // A role other than BOTH sends only that role's actions, while BOTH sends all of them;
        // either call gets the same timestamp string.
        String strClock = DateUtils2.nowStamp();
        MomentTasks tasks = getProfileSession().getMomentChatConnection().getSchedule()
;
        UserRole role = getRole();
        if (role != UserRole.BOTH)
            tasks.sendRoleActions(role, strClock);
        else
            tasks.sendAllActions(strClock);
    }
    //endregion

	@Override
	protected FragmentSwitcher ensureInitialized() {
		return new NoticeHistoryFragmentFactory(getSupportFragmentManager());
	}

	/**
	 * Returns the launch extras, which putNoticeExtras fills with the "Role", "Type" and
	 * "InitialRole" strings.
	 */
	private Bundle getTabsNavigator() {
		return getIntent().getExtras();
	}

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(
                getProfileSession(),
                new ElapsedTimer(getProfileSession()),
                new ServerTimer(getProfileSession()));
    }

    //region Intents
    public static void putNoticeExtras(Intent intent, UserRole role, ContentType messageType, UserRole sourceRole){
        intent.putExtra("Role", role.toString());
        intent.putExtra("Type", messageType.toString());
        intent.putExtra("InitialRole", sourceRole.toString());
    }

    public static Intent createIntent(Context context, UserRole role, ContentType messageType, UserRole sourceRole) {
        Intent intent = new Intent(context, ActivityEQNotice.class);
        putNoticeExtras(intent, role, messageType, sourceRole);
        return intent;
    }

    /**
     * Parses the "Role" extra on every call. A missing value makes valueOf throw
     * NullPointerException, and an unknown name makes it throw IllegalArgumentException.
     */
    public UserRole getRole(){
        return UserRole.valueOf(getTabsNavigator().getString("Role"));
    }
    //endregion

	//region Click Handler
	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId())
			finish();
	}
	//endregion

	@Override
	public void onProfileClicked(ProfileBasics profile) {
		if (profile  != null)
			startActivity(ActivityProfileDetails.createIntent(this, profile));
	}

    private ContentType toMomentType(MomentNotificationItem momentItem){
        return ContentType.fromValue(momentItem.getMoment().getContent());
    }

    /**
     * Request code 1 links this launch to the check in onActivityResult.
     */
    @Override
    public void onMessageClicked(MomentNotificationItem momentItem) {
        startActivityForResult(
                ActivityPostDetails.createIntent(this, momentItem.getMessageType(), getRole(), toMomentType(momentItem)),
                1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored even when the result code is 1, so the toast appears
        // only if the launched screen returns an Intent.
        if (data == null)
            return;

        if (requestCode == 1 && resultCode == 1){
            Toast.makeText(this, ProgramAccess.getStringById(R.string.this_moment_is_not_longer_available), Toast.LENGTH_SHORT).show();
        }
    }
}
