/*
 * Holds the installation items, and each run asks every item in the list to publish its progress
 * and refresh its state.
 */
package com.zenvitor.language.android.installation;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class InstallationQueue implements Runnable {

    private volatile List<InstallationItem> tasks;

    public void setTasks(List<InstallationItem> tasks) {
        this.tasks = tasks;
    }

    /**
     * The list is created on the first add, and an item already present by equals is not added
     * twice.
     */
    public void addTask(InstallationItem installationInfo) {
        if(tasks == null) {
            tasks = new ArrayList<>();
        }
        if(!tasks.contains(installationInfo)) {
            tasks.add(installationInfo);
        }
    }

    @Override
    public void run() {
        try {
            // The volatile field is read once, so a setTasks during the loop does not change the
            // list being walked. An exception from one item is logged and skips the remaining
            // items.
            List<InstallationItem> tasks = this.tasks;
            if(tasks != null) {
                for (InstallationItem task : tasks) {
                    task.publishProgress();
                    task.refreshState();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
