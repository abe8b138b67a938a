/*
 * Base for receivers of presence text, registered weakly by uuid.
 */
package com.zenvitor.language.android.presence;

import com.zenvitor.moment.contract.IdentifiedItem;

public abstract class StatusListener extends IdentifiedItem {

    public abstract void onStatusChanged(String key, String value);
}
