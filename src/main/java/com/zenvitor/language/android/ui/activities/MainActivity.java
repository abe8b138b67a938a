/*
 * Main screen with four bottom tabs (student, teacher, chat and settings), switched through the
 * FragmentSwitcher from MainTabsFragmentFactory. On each resume it registers a local broadcast
 * receiver, fills the tab badges from the chat and history counts, pushes those counts to the tab
 * fragments through broadcastToFragments, and connects the connection-state panel; onPause undoes
 * the receiver and the panel. Incoming broadcasts update badges and are forwarded to fragments
 * under numeric event codes. Back presses first return to the role's home tab; on the home tab
 * they exit only when backPressGuard reports throttled.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.window.StatusBarTint;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.Throttle;
import com.zenvitor.language.android.intents.PreferenceRootIntent;
import com.zenvitor.language.android.servers.ResultCodes;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsBase;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.MainTabsFragmentFactory;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends HPActivityBase implements ChatArgsListener,
        ControlConnectionState.ConnectionListener,
        FragmentSettingsBase.SettingsTabListener {

    /**
     * Keyed by the same tag strings the navigator uses. initTabs fills it in onSessionReady, so it
     * exists before any onProfileReady.
     */
    private Map<String, TabItem> tabItems;
    private ControlConnectionState connectionState;
    private Throttle backPressGuard = new Throttle(3000);

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        setContentView(R.layout.activity_main);
        initTabs();
        // Only on a fresh start; after recreation, the navigator restores its tabs in
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            // A FragmentArgs request in the launch intent takes priority; otherwise the student
            // tab opens, whatever the role's home tab is.
            if (!handleFragmentIntent(getIntent()))
                navigateToTag("tabMainStudent");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles FragmentArgs requests sent to an already running instance; an intent without one
        // changes nothing.
        handleFragmentIntent(intent);
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        // Registered here and unregistered in onPause, so broadcasts reach the activity only while
        // it is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ChatConnection");
        filter.addAction("ChatOtf");
        filter.addAction("Conversations");
        filter.addAction("ConversationBadges");
        filter.addAction("ActionAccountUpdated");
        filter.addAction("ProfileRelations");
        filter.addAction("ActionProfilesUpdated");
        filter.addAction("EQStateChanged");
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
        TabItem itemTabChat = tabItems.get("tabMainChat");
        // The chat badge is taken from the current unread count, because broadcasts sent while
        // paused never reached the receiver.
        int count = ChatManager.getUnreadCount((ProfileContext) session);
        itemTabChat.setBadgeCount(count);
        // Codes 101 and 100 are the ones statusReceiver uses for badge and conversation changes,
        // so fragments get the same events on resume, here with empty data.
        broadcastToFragments(101, new Bundle());
        broadcastToFragments(100, new Bundle());
        int teacherCount = session.getWebFacade().getWeb().countTeacherHistory();
        int studentCount = session.getWebFacade().getWeb().countHistory();
        Bundle data = new Bundle();
        data.putInt("Teacher", teacherCount);
        data.putInt("Student", studentCount);
        data.putInt("TotalCount", teacherCount + studentCount);
        // Event 1 matches the EQStateChanged broadcast and carries Teacher, Student and
        // TotalCount; for example, counts of 2 and 3 give a TotalCount of 5.
        broadcastToFragments(1, data);
        tabItems.get("tabMainTeacher").setBadgeCount(teacherCount);
        tabItems.get("tabMainStudent").setBadgeCount(studentCount);
        updateSettingsBadge(session);
        // Paired with the detach call in onPause.
        connectionState.connect(session);
    }

    private void updateSettingsBadge(ProfileSession session) {
        // The settings badge counts the profile's missing flags; a count of 0 hides it.
        int missingFlags = ProfileFlags.countProfileMissingFlags(session);
        setTabBadge("tabMainSettings", missingFlags);
    }

    /**
     * The tag must be one of the four keys set up by initTabs.
     */
    private void setTabBadge(String tag, int count) {
        tabItems.get(tag).setBadgeCount(count);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        connectionState.detach();
    }


    /**
     * Each TabItem takes the tab button view, its normal and active icons, and the status-bar
     * color used while that tab is active. The icon's view tag holds the tab tag, which
     * tabClickListener reads.
     */
    protected void initTabs() {
        tabItems = new HashMap<>();
        tabItems.put("tabMainStudent",
                new TabItem("tabMainStudent", findViewById(R.id.btnTabStudent),
                        R.drawable.ic_menu_student,
                        R.drawable.ic_menu_student_active,
                        R.color.lrp_purple11));
        tabItems.put("tabMainTeacher",
                new TabItem("tabMainTeacher", findViewById(R.id.btnTabTeacher),
                        R.drawable.ic_menu_teacher,
                        R.drawable.ic_menu_teacher_active,
                        R.color.lrp_green14));
        tabItems.put("tabMainChat",
                new TabItem("tabMainChat", findViewById(R.id.btnTabChat),
                        R.drawable.ic_menu_chat,
                        R.drawable.ic_menu_chat_active,
                        R.color.lrp_purple2));
        tabItems.put("tabMainSettings",
                new TabItem("tabMainSettings", findViewById(R.id.btnTabSettings),
                        R.drawable.ic_menu_me,
                        R.drawable.ic_menu_me_active,
                        R.color.lrp_purple2));
        for (TabItem item : tabItems.values())
            item.icon.setOnClickListener(tabClickListener);
        // The connection panel gets this activity as its listener for retry and reconnect
        // requests.
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
        connectionState.setListener(this);
    }

    @Override
    public void onBackPressed() {
        FragmentTabsBase fragment = getCurrentTabs();
        // With unsaved changes the press is ignored here. Otherwise a non-home tab goes to the
        // home tab, and on the home tab the activity closes only when backPressGuard reports
        // throttled; if not, a press-again toast is shown.
        if (!fragment.hasUnsavedChanges()) {
            String tag = getHomeTabTag();
            // Fragment tags equal tab tags, so this tells whether the home tab is showing.
            if (!tag.equals(fragment.getTag())) {
                navigateToTag(tag);
            } else {
                if (backPressGuard.isThrottled()) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(this, ProgramAccess.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onFragmentSelected(FragmentTabsBase fragment) {
        super.onFragmentSelected(fragment);
        updateTabStyles(fragment);
    }

    @Override
    protected void onFragmentRestored(FragmentTabsBase fragment) {
        super.onFragmentRestored(fragment);
        updateTabStyles(fragment);
    }

    /**
     * Matches the fragment tag to a tab: that tab gets its active icon and sets the status-bar
     * color, while all other tabs revert to their normal icons.
     */
    private void updateTabStyles(FragmentTabsBase fragment) {
        String tag = fragment.getTag();
        for (TabItem item : tabItems.values()) {
            if (item.tag.equals(tag)) {
                StatusBarTint.setStatusBarColor(this, getWindow(), item.activeColor);
                ImageLoaderHelper.setResourceImage(item.icon, item.activeIconRes);
            } else {
                ImageLoaderHelper.setResourceImage(item.icon, item.iconRes);
            }
        }
    }

    public String getHomeTabTag() {
        return tagForRole(getProfileRole());
    }

    /**
     * Maps the role's start tab: 1 gives teacher, 2 gives chat, and anything else, including -1
     * for a null role, gives student. For example, a getStartTab() of 2 returns "tabMainChat".
     */
    public static String tagForRole(ProfileInfo role) {
        int startTab = role == null ? -1 : role.getStartTab();
        switch (startTab) {
            case 1:
                return "tabMainTeacher";
            case 2:
                return "tabMainChat";
        }
        return "tabMainStudent";
    }


    @Override
    public void onChatArgs(Bundle args) {
        // The arguments go to the chat tab without resetting it to its root.
        navigateWithArgs("tabMainChat", args);
    }

    @Override
    public void onSettings() {
        // Shows the logout_confirmation prompt. On yes, it turns on loading and passes the session
        // key to SessionManager.submitText, logging any exception; the no button has no listener
        // of its own.
        DialogHelper.showAlert(this,
                null,
                ProgramAccess.getString(R.string.logout_confirmation),
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.setLoading(true);
                        try {
                            ProfileSession session = getProfileSession();
                            if (session != null)
                                SessionManager.submitText(session.getKey());
                        } catch (Exception e) {
                            AppLogger.logThrowable(e);
                        }
                    }
                },
                null, null,
                getResources().getString(R.string.no),
                null);
    }

    @Override
    public void refresh() {
        startActivity(new PreferenceRootIntent(this).getIntent());
    }

    @Override
    protected Timer2 createDataSource() {
        // Each of the three timers receives the same current profile session.
        return new CompositeTimer(getProfileSession(),
                new ElapsedTimer(getProfileSession()),
                new ServerTimer(getProfileSession()));
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        // Returns a new factory on each call; HPActivityBase caches the first one it gets.
        return new MainTabsFragmentFactory(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with result code 10 rebuilds the activity through recreate(); any other
        // pair is only passed to super.
        if (requestCode == 10 && resultCode == 10) {
            recreate();
        }
    }

    @Override
    public void onRetryClick() {
        // Retry and reconnect from the connection panel both restart the data source.
        startDataSource();
    }

    @Override
    public void onReconnect() {
        startDataSource();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    //region inner classes
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each action to a fragment event code: 101 for badges, 100 for conversations,
            // 201 for account, 1 for history, 300 for relations and 200 for profiles.
            // ChatConnection and ChatOtf leave the code at 0.
            String action = intent.getAction();
            int resultCode = 0;
            if ("ChatConnection".equals(action)) {
                int state = intent.getIntExtra("State", 0);
                if (connectionState != null)
                    connectionState.setConnectState(state);
            } else if ("ConversationBadges".equals(action)) {
                setTabBadge("tabMainChat", intent.getIntExtra("TotalCount", 0));
                resultCode = 101;
            } else if ("Conversations".equals(action)) {
                resultCode = 100;
            } else if ("ActionAccountUpdated".equals(action)) {
                updateSettingsBadge(getProfileSession());
                resultCode = 201;
            } else if ("EQStateChanged".equals(action)) {
                setTabBadge("tabMainTeacher", intent.getIntExtra("Teacher", 0));
                setTabBadge("tabMainStudent", intent.getIntExtra("Student", 0));
                resultCode = 1;
            } else if ("ProfileRelations".equals(action)) {
                resultCode = 300;
            } else if ("ActionProfilesUpdated".equals(action)) {
                resultCode = 200;
            }
            // Whether a code is forwarded depends on ResultCodes.isSuccess. The broadcast's extras
            // are passed on as the event data.
            if (!ResultCodes.isSuccess(resultCode))
                broadcastToFragments(resultCode, intent.getExtras());
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the tab tag that TabItem stored on the icon, and switches tabs without
            // resetting to root.
            navigateToTag((String) v.getTag());
        }
    };

    /**
     * Holds one bottom-tab button's views and resources. activeColor is resolved once to a color
     * value, while the icons stay resource ids.
     */
    private static class TabItem {
        final String tag;
        final ImageView icon;
        final ControlTextView badgeView;
        final int iconRes;
        final int activeIconRes;
        final int activeColor;

        TabItem(String tag, View item, int iconRes, int activeIconRes, int activeColor) {
            this.tag = tag;
            this.icon = (ImageView) item.findViewById(R.id.imgAva);
            this.badgeView = (ControlTextView) item.findViewById(R.id.txtBadge);
            this.icon.setTag(tag);
            this.iconRes = iconRes;
            this.activeIconRes = activeIconRes;
            this.activeColor = ProgramAccess.getColor(activeColor);
        }

        /**
         * Zero or a negative count hides the badge; the text is set either way, so a count of 3
         * shows "3".
         */
        void setBadgeCount(int count) {
            badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            badgeView.setText(String.valueOf(count));
        }
    }
    //endregion
}
