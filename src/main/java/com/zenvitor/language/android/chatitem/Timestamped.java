/*
 * Has a Date, an integer priority and an update call.
 */
package com.zenvitor.language.android.chatitem;

import java.util.Date;

public interface Timestamped {

    void update();

    Date getDate();

    int getPriority();

}
