/*
 * Gives each service access to the others. ServerRegistry implements it and passes itself into
 * every service constructor, so services can reach one another through this interface instead of
 * through the singleton.
 */
package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.core.TaskScheduler;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.tasks.config.ResultCallback2;
import com.zenvitor.language.android.servers.notifications.NotificationListener;
import com.zenvitor.language.android.servers.session.SessionController;

public interface ServerHub {
    public NotificationListener getNotifications();
    public SessionController getSessions();
    public RequestExecutor getRequests();
    public ResultCallback2 getTranslations();
    public DataRepository getHelper();
    public Settings2 getSettings();
    public TaskScheduler getStorage();


}
