/*
 * Date separator row in the chat list, built from one ConversationItem and shown with the
 * LINE_DATE layout. Its title is the "today" string for the current day, otherwise the weekday and
 * long date in the profile's language. Ordering, unread count, sender and flag queries are
 * answered from the wrapped message.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.Date;

public class DateLineItem extends ChatItemBase3 {

    private final ProfileSession profile;
    private final ConversationItem message;
    private final Date date;
    private final String key;

    public DateLineItem(ProfileSession profile, ConversationItem message) {
        super(profile, ItemType.TYPE_FIRST, message.getDate());
		this.profile = profile;
        this.message = message;
        // Copies the timestamp into a new Date, so later changes to the message's Date object do
        // not move this line.
        this.date = new Date(message.getDate().getTime());
        // The prefix makes the key differ from the bare message title.
        key = "date_" + message.getTitle();
    }

    @Override
    public ChatCellLayout getCellLayout() {
        return ChatCellLayout.LINE_DATE;
    }


    @Override
    public int getSortKey() {
        return message.getSize();
    }

    @Override
    public int getUnreadCount() {
        return message.getMaxId();
    }

    @Override
    public String getSenderName() {
        return message.getStatusText();
    }

    @Override
    public int getSenderId() {
        return message.getKind();
    }

    @Override
    public int getLevel() {
        return message.getLevel();
    }

    @Override
    public void bindMessage(ChatMessage message) {

    }


    @Override
    public boolean hasFlag(int flag) {
        return message.containsId(flag);
    }

    @Override
    public SendState getSendState() {
        return SendState.NONE;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return formatDate();
    }

    private String formatDate()  {
        // The current time is read on each call, so the title switches from "today" to a full date
        // once the day changes, without rebuilding the item.
        Date today = new Date();
        if (DateUtils2.isSameDay(date, today)) {
            return ProgramAccess.getStringById(R.string.date_today);
        }
        DateUtils2 inst = DateUtils2.getInstance();
        String language = LanguageHelper.resolveLanguage((ProfileContext) profile);
        return String.format("%s, %s", inst.formatWeekday(date, language), inst.formatLongDate(date, language));
    }

    @Override
    public boolean equals(Object object) {
        // Equality rests only on the message size used as the sort key, so two date lines over
        // different messages with equal sizes count as equal.
        return object != null && object instanceof DateLineItem && ((DateLineItem)object).message.getSize() == getSortKey();
    }

}
