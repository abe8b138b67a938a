/*
 * Abstract base for chat list fragments. It keeps the newest ChatSnapshot and hands it to
 * subclasses through onChatSessionSet. List-item callbacks go to the ChatHost, and hide or archive
 * actions go to ChatManager. Dispatched events rebind visible rows or refresh rows for given
 * users. Subclasses supply the list by overriding getRecyclerView; while it returns null, the
 * scroll listener and back handling do nothing and event 101 does no work.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AsyncDiffAdapter;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.controllers.ChatActionListener;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.custom.RecyclerViewUtils;

import java.util.Collection;

abstract public class FragmentAbstractChat extends HPFragment implements ChatActionListener {
    /**
     * Callbacks the hosting component must implement; getCallbackHost casts the superclass target
     * to this type.
     */
    public interface ChatHost {
        void onChatClicked(ProfileBasics profile);
        void onChatActionAt(ProfileBasics _other, int positionStart);
        void openTab(FragmentTabsBase fragment, ChatSnapshot item);
        void onSessionEmpty();
        void onRefresh();
        void onSessionArchived(ChatSnapshot userId);
        void onSessionHidden(ChatSnapshot userId);
    }

    /**
     * Hands back the host cast to ChatHost. getCallbackHost reads the superclass target directly, so this
     * does not loop back here.
     */
    @Override
    public Object getCallbackTarget() {
        return getCallbackHost();
    }

    /**
     * Starts null and is replaced only through setChatSession.
     */
    private ChatSnapshot chatSession;
    /**
     * When the adapter reports position 0, this jumps to the top only if the first visible row is
     * 0, 1 or 2. For example, with first visible 1 it scrolls; with first visible 5 the user's
     * place is kept.
     */
    private AsyncDiffAdapter.PositionListener scrollListener = new AsyncDiffAdapter.PositionListener() {
        @Override
        public void onPosition(int position) {
            // The callback can arrive after the list, attachment or view is gone, so each is
            // checked before scrolling.
            final RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null)
                return;
            if (isDetached())
                return;
            if (getView() == null)
                return;
            int first = RecyclerViewUtils.getFirstVisiblePosition(recyclerView);
            if (position == 0 && first < 3)
                recyclerView.scrollToPosition(position);
        }
    };

    protected final ChatSnapshot getChatSession() {
        return chatSession;
    }

    protected AsyncDiffAdapter.PositionListener getScrollListener() {
        return scrollListener;
    }

    /**
     * The cast throws ClassCastException if the host does not implement ChatHost.
     */
    public ChatHost getCallbackHost() {
        return (ChatHost) super.getCallbackTarget();
    }

    @Override
    public void onProfileSelected(ProfileBasics profile) {
        getCallbackHost().onChatClicked(profile);
    }

    @Override
    public void onProfileAction(ProfileBasics profile, int actionId) {
        getCallbackHost().onChatActionAt(profile, actionId);
    }

    /**
     * Only the ignore and archive actions are handled; any other ActionType is ignored.
     */
    @Override
    public void onAction(ActionType action, final ChatMessageItem2 chat) {
        switch (action) {
            case CHAT_ACTION_IGNORE:
                hideChat(chat);
                break;
            case CHAT_ACTION_ARCHIVE:
                archiveChat(chat);
                break;
        }
    }

    /**
     * Does nothing while the controller reports blocked or when there is no profile session. A
     * chat that is not pinned only gets a toast. For a pinned chat whose profile passes hasFlagsAs
     * with 128, the entry is reset at once; otherwise the reset waits for the user's confirmation.
     */
    private void hideChat(final ChatMessageItem2 chat) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        final ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        if (!chat.isPinned()) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cannot_hide_this_chat), Toast.LENGTH_SHORT).show();
        } else {
            if (ProfileHelper.hasFlagsAs((HasProfileType) chat.getProfile(), 128)) {
                ChatManager.resetEntry(profile, chat.getProfile().getUserKey());
            } else {
                // The confirmation needs a current activity; without one the hide is dropped with
                // no message.
                Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
                if (activity == null)
                    return;

                DialogHelper.showAlert(
                        activity, null,
                        ProgramAccess.getStringById(R.string.hide_chat_confirmation),
                        ProgramAccess.getStringById(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only from the Yes button; No has no listener, so the entry
                                // is left as it was.
                                ChatManager.resetEntry(profile, chat.getProfile().getUserKey());
                            }
                        }, null,
                        null, ProgramAccess.getStringById(R.string.no), null);
            }
        }
    }

    /**
     * Uses the same blocked and session guards as hideChat, but a pinned chat is cleared through
     * ChatManager.clearEntry without asking first.
     */
    private void archiveChat(ChatMessageItem2 chat) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        if (!chat.isPinned())
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cannot_archive_this_chat), Toast.LENGTH_SHORT).show();
        else
            ChatManager.clearEntry(profile, chat.getProfile().getUserKey());
    }

    /**
     * An older or equal snapshot leaves the current session alone, and subclasses are notified
     * only when the session is replaced. The snapshot argument is dereferenced, so it must not be
     * null.
     */
    public final void setChatSession(final ChatSnapshot snapshot) {
        if (snapshot.isNewerThan(chatSession)) {
            chatSession = snapshot;
            onChatSessionSet(snapshot);
        }
    }

    protected abstract void onChatSessionSet(ChatSnapshot session);

    /**
     * Reads the visible range now and posts a PAYLOAD_REFRESH rebind for that range 1 ms later, so
     * it runs on a later pass of the view's message queue. The list's adapter must be a
     * ChatAdapter.
     */
    private void restoreScrollPosition(Bundle bundle) {
        final View v = getView();
        if (v == null)
            return;

        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null)
            return;

        final ChatAdapter adapter = (ChatAdapter) recyclerView.getAdapter();
        final int firstPosition = RecyclerViewUtils.getFirstVisiblePosition(recyclerView);
        final int lastPosition = RecyclerViewUtils.getLastVisiblePosition(recyclerView);
        final int delay = 1;

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.onItemChanged(firstPosition, lastPosition, ChatAdapter.PAYLOAD_REFRESH);
            }
        }, delay);
    }

    /**
     * Lets the superclass handle the event first. Event 101 rebinds the visible rows, and event
     * 200 refreshes the rows for the ids in the bundle's "Users" string list.
     */
    @Override
    public void dispatchEvent(int eventId, Bundle bundle) {
        super.dispatchEvent(eventId, bundle);
        if (eventId == 101)
            restoreScrollPosition(bundle);
        else if (eventId == 200) {
            ChatAdapter adapter = (ChatAdapter)getRecyclerView().getAdapter();
            // The raw Collection cast lets the ArrayList of strings pass to refreshByIds.
            adapter.refreshByIds((Collection) bundle.getStringArrayList("Users"));
        }
    }

    /**
     * Package-private default with no list; subclasses override it to expose theirs.
     */
    RecyclerView getRecyclerView() {
        return null;
    }

    /**
     * Reports the current session, which may still be null, to the host's onSessionArchived.
     */
    @Override
    public void onRefresh() {
        getCallbackHost().onSessionArchived(getChatSession());
    }

    /**
     * Reports the current session to the host's onSessionHidden.
     */
    @Override
    public void onClear() {
        getCallbackHost().onSessionHidden(getChatSession());
    }

    /**
     * Always returns true, so back is consumed even when there is no list to scroll to the top.
     */
    @Override
    protected boolean onBackPressed() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            RecyclerViewUtils.smoothScrollTo(recyclerView, 0);
        }
        return true;
    }
}
