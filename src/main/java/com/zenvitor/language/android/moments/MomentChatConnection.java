/*
 * Adapts one profile session to the moment library's MomentContext, handing it executors, a
 * request factory, translation, preferences, the auth token, the user's identity and feed filters.
 * The constructor builds these helpers and passes itself to MomentManager, MomentBroadcaster and
 * MomentCaches, which reach the app through the methods here. Most getters read through
 * getProfile() on each call, so they follow the profile's current values. buildItem turns a saved
 * search filter into a MomentFilter with its language lists filled in.
 */
package com.zenvitor.language.android.moments;

import android.os.Bundle;

import com.zenvitor.chat.callbacks.IndexSetter;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.MomentSearchFilter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.json.MomentPayloadImpl;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.MomentBroadcaster;
import com.zenvitor.moment.MomentManager;
import com.zenvitor.moment.MomentTasks;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.cache.MomentCaches;
import com.zenvitor.moment.contract.MomentFilter;
import com.zenvitor.moment.contract.Refreshable;
import com.zenvitor.moment.data.address.Localizer;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.MomentSource;
import com.zenvitor.moment.data.address.PostDetails;
import com.zenvitor.moment.data.address.ResultCallback2;
import com.zenvitor.moment.data.address.TaskExecutor;
import com.zenvitor.moment.data.address.TaskFactory;
import com.zenvitor.moment.data.address.SelectionSink;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentMeta;
import com.zenvitor.moment.tasks.PartListTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentChatConnection extends ServiceBase implements IndexSetter, MomentContext {
    private final TaskExecutor executor;
    private final TaskFactory taskFactory;
    private final Localizer localizer;
    private final MomentManager momentManager;
    private final MomentBroadcaster broadcaster;
    private final MomentCaches caches;
    private final TaskRegistry taskRegistry;
    private final ProfileBatchLoader batchLoader;

    /**
     * The profile batch loader also serves as the selection sink.
     */
    @Override
    public SelectionSink getSelection() {
        return getProfileBatchLoader();
    }

    public MomentChatConnection(ProfileSession profileSession) {
        super(profileSession);
        // The executor, task factory and localizer are built before anything that receives this,
        // so they are already set if those constructors call back.
        this.executor = new MomentThreading(profileSession);
        this.taskFactory = new MomentRequestFactory(profileSession);
        this.localizer = new TextLookup(profileSession);
        // MomentManager, MomentBroadcaster and MomentCaches receive this before the constructor
        // ends. If they call back at once, taskRegistry and batchLoader, which getSelection returns,
        // are still null.
        this.momentManager = new MomentManager(this);
        this.broadcaster = new MomentBroadcaster(ProgramAccess.getContext(), this);
        this.caches = new MomentCaches(this);
        this.taskRegistry = new TaskRegistry();
        this.batchLoader = profileSession.getUserData().getBatchLoader();
    }

    @Override
    public MomentCaches getSettings() {
        return caches;
    }

    @Override
    public void put(String shortName, Object value) {
        // Values are stored as strings through toString, so a null value throws
        // NullPointerException.
        getProfile().putValue(shortName, value.toString());
    }

    @Override
    public String get(String shortName) {
        return getProfile().getValue(shortName);
    }

    @Override
    public TaskExecutor getExecutor() {
        return executor;
    }

    @Override
    public ResultCallback2 getResultCallback() {
        return getProfile().getWebFacade().getWeb();
    }

    @Override
    public void setLanguage(String learnLanguage) {
        getProfile().getPreferences().setLanguage(learnLanguage);
    }

    @Override
    public boolean isReleased() {
        // Released means the profile is no longer enabled.
        return !getProfile().isEnabled();
    }

    @Override
    public String translate(String rawUserId) {
        // Maps the raw user id to that user's media path through MediaIdGenerator; no text
        // translation happens.
        return MediaIdGenerator.instance.userMediaPath(rawUserId);
    }

    @Override
    public String getToken() {
        return getProfile().getToken();
    }

    @Override
    public MomentManager getMomentManager() {
        return momentManager;
    }

    public ProfileBatchLoader getProfileBatchLoader() {
        return batchLoader;
    }

    @Override
    public PostDetails getDetails() {
        return getProfile().getDetails();
    }

    @Override
    public boolean isLoggedIn() {
        return AppSession.getInstance().getLocalSettings().isLoggedIn();
    }

    @Override
    public String getUserId() {
        // The numeric user id is returned in its decimal string form.
        return String.valueOf(getProfile().getUser().getId());
    }

    @Override
    public MomentSource getSource() {
        // A new payload object is created on every call; none is shared.
        return new MomentPayloadImpl();
    }

    @Override
    public TaskFactory getTaskFactory() {
        return taskFactory;
    }

    @Override
    public Localizer getLocalizer() {
        return localizer;
    }

    @Override
    public String getLocale() {
        // Gives the same result as getUserLanguage.
        return LanguageHelper.resolveLanguage((ProfileContext) getProfile());
    }

    public int getMomentCount() {
        return getProfile().getPreferences().getMomentCount();
    }

    @Override
    public MomentFilter buildItem(int roleId, FeedType type) {
        // Looks up the saved filter for this role and content type; if there is none, the method
        // returns null and no MomentFilter is built.
        MomentSearchFilter filter = getProfile().getFilters().findFilter(UserRole.fromValue(roleId), ContentType.fromType(type));
        if (filter != null) {
            MomentMeta data = filter.getFilterData();
            String lang = filter.getLanguage();
            // A language fixed in the filter takes priority. Otherwise the languages come from the
            // role: for example, a student role gets the profile's student languages and an
            // unknown role gets "all".
            if (lang != null)
                data.setLanguages(CollectionUtils.singletonList(lang));
            else
                data.setLanguages(getTagsForType(roleId));
            List<String> tags = getDetails().getTeacherLanguages();
            // An empty teacher list gets the user's own language added, so the suitable list has
            // at least one entry; the add changes the very list that getTeacherLanguages returned.
            if (tags.size() == 0)
                tags.add(getUserLanguage());
            data.setSuitable(tags);
            return data;
        } else {
            return null;
        }
    }

    /**
     * Role ids are compared with UserRole values; the fresh list, holding "all", is used only when
     * the role is neither student nor teacher.
     */
    private List<String> getTagsForType(int role) {
        List<String> languages = new ArrayList<String>();
        if (role == UserRole.STUDENT.getValue()) {
            languages = getDetails().getStudentLanguages();
        } else if (role == UserRole.TEACHER.getValue()) {
            languages = getDetails().getTeacherLanguages();
        } else {
            languages.add("all");
        }
        return languages;
    }

    @Override
    public void restoreState(Bundle state) {
        // Only a stored State of 1 flushes pending work; a missing key counts as 0 and does
        // nothing.
        int stateCode = state.getInt("State", 0);
        if (stateCode == 1)
            momentManager.flushPending();
    }

    @Override
    public boolean applyJson(JSONObject json) {
        // Any parse failure leaves flags null, so malformed JSON yields false; otherwise the
        // result is whether the message rank includes FLAGS_16_1_2.
        Flags flags = null;
        try {
            Message2 info = new Message2(json);
            ChatMessage message = ChatMessage.fromInfo(info);
            flags = new Flags(message.getRank());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return flags != null && flags.includes(Flags.FLAGS_16_1_2);
    }

    public TaskRegistry getTaskRegistry() {
        return taskRegistry;
    }

    @Override
    public void setIndex(int targetId) {
        // targetId is not used: each call starts a new PartListTask for the EQ target.
        new PartListTask(this, MomentTarget.EQ).start();
    }

    @Override
    public void saveToken(String client_id) {
        getProfile().getPreferences().saveToken(client_id);
    }

    public MomentTasks getSchedule() {
        return momentManager.getRequests();
    }

    @Override
    public void loadPosts(Refreshable update, com.zenvitor.moment.contract.ResultCallback2<Moment> callback) {
        // Post loading runs through the profile's upload queue.
        getProfile().getUploadQueue().executeTask(update, callback);

    }

    public String getUserLanguage() {
        return LanguageHelper.resolveLanguage((ProfileContext) getProfile());
    }

    public void disconnect() {
        // Only the moment manager is unregistered; the other helpers are left as they are.
        momentManager.unregister();
    }

    @Override
    public long getTime() {
        // 5 * 60 * 1000 = 300000 milliseconds, that is, five minutes.
        return 5 * 60 * 1000;
    }

    @Override
    public String getAppName() {
        return "ChatConnection";
    }

    @Override
    public String getPackageName() {
        return ProgramAccess.getContext().getPackageName();
    }
}
