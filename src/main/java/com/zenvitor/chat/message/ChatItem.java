/*
 * Plain data record for one chat entry whose public id doubles as its Identifiable id; the text
 * fields start as empty strings rather than null.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.dao.Identifiable;

public class ChatItem implements Identifiable {
    public int id;
    public int type;
    public int status;
    public int width;
    public int height;
    public int size;
    public String text = "";
    public String url = "";
    public String title = "";
    public String subtitle = "";
    public String caption = "";
    public int flags = 0;

    @Override
    public int getId() {
        return id;
    }
}
