/*
 * Abstract base for screens with a bottom bar of four tab buttons: student, teacher, chat and
 * settings. A subclass calls reload after setting its layout to look up the buttons, then
 * setActiveTab to style them and attach one shared click listener. The subclass names which button
 * id is its own tab and what a click on it does. handleStartupActions lets a launch instruction in
 * the intent take over; otherwise it may send a crash log.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ActionRouter;
import com.zenvitor.language.android.help_classes.LogSender;
import com.zenvitor.language.android.help_classes.MenuViewBinder;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

@Deprecated
public abstract class ActivityNavigationMenu extends HPActivityBase {

    protected View studentTab;
    protected View teacherTab;
    protected View chatTab;
    protected View settingsTab;
    protected abstract int getChatTabId();
    protected abstract void onChatTabClicked();

    /**
     * The subclass's own tab id is checked first, so that button never reaches the branches that
     * open another activity.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == getChatTabId()) {
                onChatTabClicked();
            } else if (view.getId() == chatTab.getId()) {
                openActivity(ActivityNavigationChat.class);
            } else if (view.getId() == studentTab.getId() || view.getId() == teacherTab.getId()) {
                // Student and teacher tabs open nothing here
            } else if (view.getId() == settingsTab.getId()) {
                openActivity(ActivityNavigationSettings.class);
            }
        }
    };

    protected void reload(){
        studentTab = findViewById(R.id.btnTabStudent);
        teacherTab = findViewById(R.id.btnTabTeacher);
        chatTab = findViewById(R.id.btnTabChat);
        settingsTab = findViewById(R.id.btnTabSettings);
    }

    /**
     * The tab that matches role is bound as active and the other three as inactive. All four views
     * must be non-null, so reload has to run first.
     */
    protected void setActiveTab(ChatEnums.ViewRole role){
        MenuViewBinder.instance.bindMenuItem(studentTab, ChatEnums.ViewRole.Student, ChatEnums.ViewRole.Student == role);
        MenuViewBinder.instance.bindMenuItem(teacherTab, ChatEnums.ViewRole.Teacher, ChatEnums.ViewRole.Teacher == role);
        MenuViewBinder.instance.bindMenuItem(chatTab, ChatEnums.ViewRole.Chat, ChatEnums.ViewRole.Chat == role);
        MenuViewBinder.instance.bindMenuItem(settingsTab, ChatEnums.ViewRole.Settings, ChatEnums.ViewRole.Settings == role);

        studentTab.setOnClickListener(tabClickListener);
        teacherTab.setOnClickListener(tabClickListener);
        chatTab.setOnClickListener(tabClickListener);
        settingsTab.setOnClickListener(tabClickListener);
    }

    protected void handleStartupActions() {
        // A handled instruction ends here. Otherwise the log is sent only when no full-profile
        // prompt was shown, the travel access check fails and AppConfig records a previous crash.
        if(ActionRouter.handleInstruction(this, getProfileSession(), getIntent()))
            return;
        if(!ProfileCompletionDialogs.showFullProfilePrompt(this, getProfileSession()) && !com.zenvitor.language.android.travel.access.TravelAccessChecker.instance.canAccess(getProfileSession())){
            if(AppConfig.getInstance().isWasCrash()){
                LogSender.sendLog(this);
            }
        }
    }

    /**
     * Starts a new instance of the given activity with no extra flags or options.
     */
    private void openActivity(Class activity){
        startActivity(new Intent(this, activity), null);
    }
}
