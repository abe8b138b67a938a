/*
 * Holds the inputs for a message request: source settings, a contact, a language that defaults to
 * "en", a mode that starts at 0, paging numbers and a member list that starts empty.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.chat.callbacks.MemberRecord;

import java.util.ArrayList;
import java.util.List;

public class MessageOptions {
    public ChatSettings source;
    public MemberRecord contact;
    public String language = "en";
    public int mode = 0;
    public int pageSize, pageIndex;
    public List<MemberRecord> items = new ArrayList<MemberRecord>();

    public MessageOptions(int pageIndex, int pageCount) {
        this.pageIndex = pageIndex;
        this.pageSize = pageCount;
    }

    public MessageOptions(int pageCount) {
        this(pageCount, 0);
    }
}
