/*
 * Keeps one ChatLessonPresenter per chat room id, created on first request, and forwards
 * item-added and item-removed notices for a room to that presenter. Both notices are run through
 * the executor from BackgroundExecutors.getUiExecutor(), and getLesson is synchronized over a
 * concurrent map.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.text.TextUtils;

import com.zenvitor.chat.callbacks.items.ItemListener;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LessonManager implements ItemListener {
    private Map<Integer, ChatLessonPresenter> lessons = new ConcurrentHashMap<>();
    private ProfileSession profile;

    public LessonManager(ProfileSession profile) {
        this.profile = profile;
    }

    /**
     * Synchronized so two callers cannot build two presenters for one room. No presenter is made
     * for an id of zero or less or an empty name. A constructor exception is logged and leaves
     * nothing cached, so the next call tries again. In all of these cases null is returned.
     */
    public synchronized ChatLessonPresenter getLesson(ChatRoom chatRoom) {
        ChatLessonPresenter presenter = lessons.get(chatRoom.getId());
        if (presenter == null && chatRoom.getId() > 0 && !TextUtils.isEmpty(chatRoom.getName())) {
            try {
                presenter = new ChatLessonPresenter(profile, chatRoom);
                lessons.put(chatRoom.getId(), presenter);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return presenter;
    }

    /**
     * Each presenter restarts its loader before the map is emptied, so rooms asked for later get
     * fresh presenters.
     */
    public void clear() {

        for (Map.Entry<Integer, ChatLessonPresenter> e : lessons.entrySet()) {
            e.getValue().restartLoader();
        }
        lessons.clear();
    }

    @Override
    public void onItemsAdded(final ChatRoom room, final List<ChatEntry> entries) {
        BackgroundExecutors.getUiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Here a null room is checked inside the task, while onItemsRemoved checks it
                // before posting.
                if (room != null) {
                    ChatLessonPresenter lesson = getLesson(room);
                    if (lesson != null)
                        lesson.insertMessages(entries);
                }
            }
        });
    }

    @Override
    public void onItemsRemoved(final ChatRoom room, final List<ChatEntry> entries) {
        if (room == null)
            return;
        BackgroundExecutors.getUiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ChatLessonPresenter lesson = getLesson(room);
                if (lesson != null) {
                    lesson.appendMessages(entries);
                }
            }
        });
    }
}
