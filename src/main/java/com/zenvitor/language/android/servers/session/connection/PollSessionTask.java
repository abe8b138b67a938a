/*
 * Task named "poll" that syncs with the server. It requires a non-empty request id, usable auth
 * and a poll flag that is not 1. It sends a SyncRequest with the meta marker, any pending language
 * value, a changed push token, queued chat pieces, obsolete piece timestamps and drained messages.
 * On any failure, the drained messages and pieces go back to their stores before an ApiException
 * is thrown. On success it applies returned chats and dialog commands. It returns a SessionResult
 * only when the response carries a new marker, and null otherwise.
 */
package com.zenvitor.language.android.servers.session.connection;

import android.os.Process;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.android.common.servers.packet.JsonPacket;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.request.SyncRequest;
import com.zenvitor.language.android.rest.response.ServerResponse;
import com.zenvitor.language.android.servers.api_client.ApiException;
import com.zenvitor.language.android.servers.session.PushTokenManager;
import com.zenvitor.language.android.servers.web.notify.ChatNotifier;
import com.zenvitor.language.android.servers.web.notify.QueryOptions;
import com.zenvitor.language.android.servers.web.notify.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class PollSessionTask extends SessionTask<SessionManager, SessionResult, Void> {

    /**
     * Value from setPendingSession, sent once as the app language; "" means nothing is pending.
     */
    private final AtomicReference<String> pendingSession = new AtomicReference<>("");
    /**
     * Meta marker sent with this poll and compared with the returned one to choose the result.
     */
    private String lastId;

    PollSessionTask(SessionManager holder) {
        super("poll", holder);
    }

    @Override
    protected SessionResult process(Void args) throws ApiException {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String requestToken = getOwner().getRequestId();
        if (StringUtils.isEmpty(requestToken))
            throw ApiException.newForbidden();

        ProfileSession profile = getAccount();
        if (!profile.getPreferences().getAuth().isUsable())
            throw ApiException.newUnauthorized();

        // A flag of 1 is consumed: this poll fails with a server error and the flag drops to 0, so
        // the next poll proceeds.
        if (profile.getApiStatus().getPollFlag().compareAndSet(1, 0))
            throw ApiException.newServerError();

        if (profile.getPreferences() != null) {
            // When preferences are null, lastId keeps the value from the previous poll.
            lastId = profile.getPreferences().getApiHeaders().getMetaMarker();
        }
        SyncRequest request = new SyncRequest(profile.getApiContext());
        request.setToken(requestToken);
        request.setMm(lastId);
        request.setOrigin("");
        request.setOs(1);

        // The pending value is cleared as soon as it is copied, so it is not resent even if this
        // poll then fails.
        applyPending(request);
        applyLocalSession(request);
        // Queues are drained only at this point. Every failure below puts the drained messages and
        // pieces back, and marks the obsolete updates for the next poll, before throwing.
        List<ChatEntry> piecesPending = getFeedStore().drainQueue();
        // idsPending is non-empty only when obsolete updates existed; every restorePending call
        // passes that fact as its second argument.
        List<Long> idsPending = collectIds(request, piecesPending);
        List<JsonPacket> messagePending = collectMessages(request);

        ServerResponse response;
        try {
            response = (ServerResponse) request.execute();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            getMessageStore().restorePending(messagePending);
            getFeedStore().restorePending(piecesPending, idsPending.size() > 0);
            throw ApiException.newNoNetwork();
        }

        if (response == null) {
            getMessageStore().restorePending(messagePending);
            getFeedStore().restorePending(piecesPending, idsPending.size() > 0);
            throw ApiException.newNoNetwork();
        }

        // An error response without a maintenance cause falls through to the error-code check.
        if (response.withError()) {
            Maintenance mm = response.getMaintenance();
            if (mm != null) {
                getMessageStore().restorePending(messagePending);
                getFeedStore().restorePending(piecesPending, idsPending.size() > 0);
                throw ApiException.fromCause(mm);
            }
        }
        // A non-zero code is thrown with retry-after from getTime and the message taken from
        // getHpDevId.
        int code = response.getErrorCode();
        if (code != 0) {
            getMessageStore().restorePending(messagePending);
            getFeedStore().restorePending(piecesPending, idsPending.size() > 0);
            throw ApiException.of(code)
                    .setRetryAfter(response.getTime())
                    .setMessage(response.getHpDevId());
        }

        // Drained items are not restored past this point; they count as delivered.
        applyChats(response, idsPending);
        applyDialogs(response);

        // Returns a result only when a previous marker existed and the server sent a different
        // non-empty one. For example, lastId "5" with "6" returned gives push token "6", while a
        // returned "5" or "", or a null lastId, gives null.
        if (this.lastId != null && !StringUtils.isEmpty(response.getMaintenanceMessage()) &&
                !this.lastId.equals(response.getMaintenanceMessage())) {
            return new SessionResult()
                    .setUserToken(requestToken)
                    .setPushToken(response.getMaintenanceMessage())
                    .setSessionId(response.getTime());
        } else {
            return null;
        }
    }

    /**
     * Saves and sends the token only when both the new and stored tokens are non-empty and differ.
     * An empty stored token is therefore never filled here.
     */
    private void applyLocalSession(SyncRequest request){
        String currentPushToken = AppConfig.getInstance().getPushToken();
        String newPushToken = PushTokenManager.getInstance().getToken();
        boolean isEmpty = StringUtils.isEmpty(newPushToken);
        boolean pushChanged = !isEmpty && !StringUtils.isEmpty(currentPushToken) &&
                !newPushToken.equals(currentPushToken);

        if (!isEmpty) {
            if (pushChanged) {
                AppConfig.getInstance().setPushToken(newPushToken);
                request.setPlatform(newPushToken);
            }
        }
    }

    private void applyPending(SyncRequest request){
        String session = pendingSession.get();
        boolean isEmpty = StringUtils.isEmpty(session);

        if (!isEmpty){
            request.setAppLanguage(session);
            // compareAndSet leaves in place any value that setPendingSession stored concurrently,
            // for the next poll.
            pendingSession.compareAndSet(session, "");
        }
    }

    private List<JsonPacket> collectMessages(SyncRequest request){
        List<JsonPacket> pendingMessages = getMessageStore()
                .drainPending();
        request.setCommands(pendingMessages);

        return pendingMessages;
    }

    /**
     * Puts the drained pieces on the request and returns the timestamps of obsolete updates. When
     * there are none, it returns an empty list and setObsolete is not called.
     */
    private List<Long> collectIds(SyncRequest request, List<ChatEntry> pendingIds){
        request.setPieces(pendingIds);

        List<ChatEntryImpl> obsoleteChats = getFeedStore().takePendingUpdates();
        List<Long> obsoleteIds = new ArrayList<>(0);

        if (obsoleteChats != null && obsoleteChats.size() > 0) {
            obsoleteIds = new ArrayList<>(obsoleteChats.size());
            for (ChatEntry piece : obsoleteChats)
                obsoleteIds.add(piece.getTimestamp());
            request.setObsolete(obsoleteIds);
        }

        return obsoleteIds;
    }

    private SyncManager getMessageStore(){
        return getAccount().getWebFacade().getFileWeb();
    }
    private ChatNotifier getFeedStore(){
        return  getAccount().getWebFacade().getWeb();
    }

    /**
     * Non-empty returned pieces are applied, and an empty list deletes the obsolete ids that were
     * sent. A null list does nothing, and obsolete ids are not deleted when pieces come back.
     */
    private void applyChats(ServerResponse response, List<Long> pendingDeletions){
        List<ChatEntry> chats = response.getPieces();
        if (chats != null) {
            if (chats.size() > 0)
                getFeedStore().applyChanges(new QueryOptions().setItems(chats));
            else if (pendingDeletions.size() > 0)
                getFeedStore().deleteByIds(pendingDeletions);
        }
    }

    /**
     * Commands are processed with the flag false and no callback, unlike the open task.
     */
    private void applyDialogs(ServerResponse response){
        List dialogueCommands = response.getCommands();
        if (dialogueCommands != null && dialogueCommands.size() > 0)
            getMessageStore()
                    .processCommands(dialogueCommands, false, null);
    }

    /**
     * Stores the value only if it differs from the pending one; a null value throws
     * NullPointerException.
     */
    void setPendingSession(String value) {
        if (!value.equals(pendingSession.get()))
            pendingSession.set(value);
    }
}
