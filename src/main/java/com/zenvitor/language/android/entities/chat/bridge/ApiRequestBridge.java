/*
 * Serves the chat library's ChatRemote calls by filling request objects from the profile session
 * and running them. Every method except getStatus goes through execute, which turns a JSON parse
 * failure into IOException; getStatus runs its request directly, logs any exception and returns
 * null. sendMessages also remembers in lastToken the last push token it delivered, so a repeated
 * token is not sent again.
 */
package com.zenvitor.language.android.entities.chat.bridge;

import android.os.Build;

import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.callbacks.ChatRemote;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.IntValue;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.conversation.MessageOptions;
import com.zenvitor.chat.dispatch.ChatSettings;
import com.zenvitor.chat.parse.ListResponse;
import com.zenvitor.chat.response.ErrorResponse;
import com.zenvitor.chat.response.ServerResponse;
import com.zenvitor.chat.response.SyncResponse;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.rest.request.BaseStreamRequest;
import com.zenvitor.language.android.rest.request.CreateChatRoomRequest;
import com.zenvitor.language.android.rest.request.EndStreamRequest;
import com.zenvitor.language.android.rest.request.GetChatRoomsRequest;
import com.zenvitor.language.android.rest.request.GetMessagesRequest;
import com.zenvitor.language.android.rest.request.StartStreamRequest;
import com.zenvitor.language.android.rest.request.UpdateStreamRequest;
import com.zenvitor.language.android.servers.chat.ProfileFlags;
import com.zenvitor.language.android.servers.session.PushTokenManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestBridge extends ServiceBase implements ChatRemote {

    public ApiRequestBridge(ProfileSession profile) {
        super(profile);
    }

    /**
     * Builds the stream-start request from the session token, the access token, device and app
     * details, the room summaries from the local chat room DAO and the given flags. The optional
     * push token and mode are set only when they are non-null and are otherwise left unset.
     */
    @Override
    public ServerResponse sendFile(IntValue type, String id, String file, Collection<String> codes, int size) throws IOException {
        ProfileSession profile = getProfileSession();
        AppPreferences preferences = profile.getPreferences();
        StartStreamRequest request = new StartStreamRequest(profile.getApiContext(), preferences.getSessionToken().getToken());
        request.setUserId(id);
        request.setAccessToken(getProfileSession().getPreferences().getAuth().getAccessToken());
        request.setDeviceId(AppInfo.ShareHelper.getDeviceId());
        request.setDevice(size);
        request.setDeviceName(Build.MODEL);
        request.setOs(2);
        request.setAppId(2);
        request.setDeviceType(AppInfo.ShareHelper.getDeviceType().value);
        request.setDeviceVersion(Build.VERSION.RELEASE);
        request.setOrigin("");
        request.setTimeZone(SessionManager.getServerState());
        request.setVersion(AppInfo.Version.getName());
        String pushToken = PushTokenManager.getInstance().getToken();
        // Without a push token, the payload type is left unset.
        if (pushToken != null) {
            request.setPayloadType(pushToken);
        }
        request.setLanguage(file);
        request.setCrs(getDataAccess().getChatRoomDao().getSummaries());
        request.setOtherFlags(codes);
        request.setFileType(ProfileFlags.getMinVersion().intValue());
        // This replaces the empty origin set above, so the origin that is sent is the member
        // record's.
        request.setOrigin(getProfileSession().getMemberRecord().getOrigin());
        if (type != null) {
            request.setMode(type.getValue());
        }
        return (ServerResponse) execute(request);
    }

    /**
     * Any exception, including network and parse failures, is logged and turned into a null
     * result, so callers must handle null.
     */
    @Override
    public ListResponse getStatus(List<String> members) {
        GetChatRoomsRequest request = new GetChatRoomsRequest(getProfileSession().getApiContext());
        request.setContentType(getProfileSession().getContentSettings().getContentType());
        request.setChatRooms(members);
        ListResponse response = null;
        try {
            response = (ListResponse) request.execute();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return response;
    }

    /**
     * Maps the options onto the create-room request: pageIndex into setType, mode into setPage and
     * source into setData, with an empty sub type.
     */
    @Override
    public ErrorResponse fetchItems(String type, MessageOptions params, List<String> members) throws IOException {
        CreateChatRoomRequest request = new CreateChatRoomRequest(getProfileSession().getApiContext());
        request.setContentType(type);
        request.setType(params.pageIndex);
        request.setSubType("");
        request.setUsers(members);
        request.setPage(params.mode);
        request.setData(params.source);
        return execute(request);
    }

    /**
     * Requests messages for the given rooms under the given content type.
     */
    @Override
    public SyncResponse sendText(String type, List<Conversation> chatRooms) throws IOException {
        GetMessagesRequest request = new GetMessagesRequest(getProfileSession().getApiContext());
        request.setContentType(type);
        request.setChatRooms(chatRooms);
        return execute(request);
    }

    /**
     * When userData is given, it is attached, the request date is stamped and the session refresh
     * queue is refreshed before the request runs. Each ChatEntry contributes only its last
     * message, and an empty list leaves the messages unset.
     */
    @Override
    public SyncResponse sendMessages(List<ChatEntry> messages, JSONObject json, String type, ChatSettings userData) throws ApiException, IOException {
        UpdateStreamRequest request = new UpdateStreamRequest(getProfileSession().getApiContext(), getProfileSession().getPreferences().getSessionToken().getToken());
        request.setContentType(type);
        if (userData != null) {
            request.setUserData(userData);
            request.setDateNow();
            getProfileSession().getRefreshQueue().refresh();
        }
        request.setDate(DateUtils2.formatTimeOnly(new Date()));
        if (messages.size() > 0) {
            List<Message2> entryList = new ArrayList<>(messages.size());
            for (ChatEntry entry : messages) {
                entryList.add(entry.getLastMessage());
            }
            request.setMessages(entryList);
        }
        request.setChildInfo(json);
        String pushToken = PushTokenManager.getInstance().getToken();
        // The token is sent only when it differs from the last one this instance sent. lastToken
        // is updated only after execute returns, so a failed request leaves the token to be resent.
        if (!(pushToken == null || pushToken.equals(lastToken))) {
            request.setPushToken(pushToken);
        }
        SyncResponse response = (SyncResponse) execute(request);
        // Example: with lastToken null and token A, A is sent and then stored here; the next call
        // with A omits it; a later token B is sent and then stored.
        if (pushToken != null) {
            lastToken = pushToken;
        }
        return response;
    }

    /**
     * Per-instance memory of the last push token delivered by sendMessages; it starts as null, so
     * the first non-null token is sent.
     */
    private String lastToken;

    /**
     * Runs the request; a reply that is not valid JSON fails like a broken connection.
     */
    private static <T> T execute(BaseStreamRequest<T, ?> request) throws IOException {
        try {
            return request.execute();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Sends an end-stream request for the given value and discards the response.
     */
    @Override
    public void delete(String data) throws IOException {
        EndStreamRequest request = new EndStreamRequest(getProfileSession().getApiContext());
        request.setContentType(data);
        execute(request);
    }
}
