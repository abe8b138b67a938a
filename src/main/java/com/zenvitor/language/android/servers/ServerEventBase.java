/*
 * Base for server events with empty tick and file hooks, so subclasses override only the ones they
 * need.
 */
package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.moment.contract.IdentifiedItem;

public abstract class ServerEventBase extends IdentifiedItem {

    public void onTick() {
    }

    public void onEvent(PendingFile pendingFile) {
    }
}
