/*
 * Carries out follow, unfollow, favourite and unfavourite actions on a profile; both toggle
 * methods return false at once when there is no session. Removals ask through a yes/no dialog
 * whose yes button calls the optional ActionCallback and then sends the request, while additions
 * go out at once without the callback. The boolean result is true only when an addition was
 * started, so any path that opens a dialog returns false before the user answers. Follow changes
 * run as HashtagLookupTask instances reporting to the single instance's momentListener, and
 * favourites and lookups go through the session's relation sync.
 */
package com.zenvitor.language.android.entities.relations;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.ChatMemberList;
import com.zenvitor.language.android.servers.chat.conversations.ItemList;
import com.zenvitor.language.android.servers.chat.conversations.MomentList;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.tasks.HashtagLookupTask;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.List;

public class FollowActions {
    /**
     * Static methods reach momentListener through this single instance; the private constructor
     * prevents any other.
     */
    private static final FollowActions instance = new FollowActions();

    private FollowActions() {
    }

    /**
     * Invoked only from a removal dialog's yes button, always with true, before the removal
     * request goes out.
     */
    public interface ActionCallback {
        void onAction(boolean isHandled);
    }

    /**
     * Returns true only after the follow request starts; the guards, the limit dialog and the
     * removal prompt all return false.
     */
    public static boolean toggleFollow(final Context c, final ProfileSession session, ChatRecord chatRecord, final ProfileBasics profileBasic, final ActionCallback callback) {
        // Tests the target profile's id here, whereas toggleFavorite tests the session's own id;
        // profileBasic must be non-null.
        if (session == null || CodeSets.isKnownCode(profileBasic.getUserId()))
            return false;

        if (!ChatRestrictions.canPostNoPrompt(c, session))
            return false;

        // Any non-null record not marked deleted (flags 3) leads to the removal prompt; a null
        // record or a deleted one falls through to the follow path.
        if (chatRecord != null && chatRecord.getCount() != 3) {
            DialogHelper.showAlert(c,
                    null,
                    String.format(ProgramAccess.getString(R.string.ask_remove_from_following), profileBasic.getDisplayName()),
                    ProgramAccess.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (callback != null)
                                callback.onAction(true);

                            // The false flag is the removal counterpart of the true sent on the
                            // follow path below.
                            new HashtagLookupTask(session.getMomentChatConnection(), false, instance.momentListener).setId(profileBasic.getUserId()).start();
                            dialog.cancel();
                        }
                    },
                    null,
                    null,
                    ProgramAccess.getString(R.string.no),
                    null);
            // False here says nothing about whether the user will confirm.
            return false;
        }

        // Counts the new follow in: with a limit of 100 and 100 type-three relations, 100 < 101
        // holds and buildFollowLimitDialog runs; with 99, 100 < 100 fails and the follow proceeds.
        if (ChatRestrictions.getFollowLimit() < session.getRelationSync().countTypeThree() + 1) {
            ChatRestrictions.buildFollowLimitDialog(c);
            return false;
        }
        Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.you_are_now_following_this_user), Toast.LENGTH_SHORT).show();
        new HashtagLookupTask(session.getMomentChatConnection(), true, instance.momentListener).setId(profileBasic.getUserId()).start();
        return true;
    }

    /**
     * No posting check or follow limit applies here; true means the contact was queued at once.
     */
    public static boolean toggleFavorite(Context c, ProfileSession session, ChatRecord chatRecord, final ProfileDetails contact, final ActionCallback callback) {
        if (session == null || CodeSets.isKnownCode(session.getUserId()))
            return false;

        if (chatRecord != null && chatRecord.getCount() != 3)
            return confirmRemoveFavorite(c, session, contact, callback);

        session.getRelationSync().queueProfile(contact);
        return true;
    }

    /**
     * Always returns false; the removal is queued only from the yes button, after the callback.
     */
    public static boolean confirmRemoveFavorite(Context c, final ProfileSession session, final ProfileDetails contact, final ActionCallback callback) {
        DialogHelper.showAlert(c,
                null,
                String.format(ProgramAccess.getString(R.string.ask_remove_from_favorites), ProfileNameResolver.resolveDisplayName(contact, session)),
                ProgramAccess.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (callback != null)
                            callback.onAction(true);

                        session.getRelationSync().queueUserRelation(contact.getUserId());
                    }
                },
                null,
                null,
                ProgramAccess.getString(R.string.no),
                null);
        return false;
    }

    /**
     * This method and requestContacts only delegate to the session's relation sync, which answers
     * through onComplete; session must be non-null.
     */
    public static void requestChat(ProfileSession session, String userId, ResultCallback2<ChatMemberList> onComplete) {
        session.getRelationSync().loadRelations(userId, onComplete);
    }

    public static void requestContacts(ProfileSession session, ResultCallback2<MomentList> onComplete) {
        session.getRelationSync().requestSnapshot(onComplete);
    }

    private com.zenvitor.moment.contract.ResultCallback2<Timestamped> momentListener = new com.zenvitor.moment.contract.ResultCallback2<Timestamped>() {

        @Override
        public void onResults(List<Timestamped> result, boolean chunk) {
            // Passes only the list on to the superclass; the chunk flag is dropped.
            super.onResults(result);
        }

        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
            AppLogger.logThrowable(e);
        }
    };

    /**
     * Separate from the moment.contract ResultCallback2 that momentListener is built on; T is
     * limited to ItemList types such as ChatMemberList and MomentList.
     */
    public interface ResultCallback2<T extends ItemList> {
        public void onResult(T items);
    }
}
