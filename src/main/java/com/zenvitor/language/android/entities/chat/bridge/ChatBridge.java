/*
 * Acts as the chat library's host for one profile session: each getter hands out a collaborator
 * that the library calls back into. Session-scoped helpers, namely the facade, message store, API
 * bridge, data provider, error notifier, sync module and users task, are built once in the
 * constructor. Small anonymous adapters answer the label, name, state, sender and code lookups,
 * and the remaining getters forward to the session, AppConfig or shared singletons on each call.
 * Work passed to post or getExecutor runs on the shared BackgroundExecutors.pool, while API tasks
 * go to the per-instance scheduler that release cancels.
 */
package com.zenvitor.language.android.entities.chat.bridge;

import android.widget.Toast;

import com.zenvitor.chat.api_client.TaskExecutor;
import com.zenvitor.chat.callbacks.ChatCallbacks;
import com.zenvitor.chat.callbacks.ChatEventListener;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.ErrorHandler;
import com.zenvitor.chat.callbacks.IndexSetter;
import com.zenvitor.chat.callbacks.LabelSource;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.callbacks.MessageListSink;
import com.zenvitor.chat.callbacks.MessageSender;
import com.zenvitor.chat.callbacks.NameSource;
import com.zenvitor.chat.callbacks.ChatRemote;
import com.zenvitor.chat.callbacks.Refreshable;
import com.zenvitor.chat.callbacks.RequestCounter;
import com.zenvitor.chat.callbacks.ChatSettings;
import com.zenvitor.chat.callbacks.StateChecks;
import com.zenvitor.chat.callbacks.TextTransformer;
import com.zenvitor.chat.callbacks.ValueListener;
import com.zenvitor.chat.callbacks.codes.CodeLookup;
import com.zenvitor.chat.callbacks.storage.DaoProvider;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.chat.dispatch.SyncManager;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ChatFacade;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.chat.data.storage.ChatDataProvider;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.OTFMessageHandler;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.DeviceUuid;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.TextTypeDetector;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.MediaEndpoints;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api_client.ApiScheduler;
import com.zenvitor.language.android.servers.chat.ChatErrorNotifier;
import com.zenvitor.language.android.servers.chat.a.MessageStore;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public class ChatBridge extends ServiceBase implements ChatHost {
    /**
     * Per-bridge task executor handed to the library through getApiClient; release cancels
     * everything queued on it.
     */
    private final ApiScheduler scheduler = new ApiScheduler();
    /**
     * Routes the library's three text hooks to media URL builders: toUpper gives the encoded path
     * URL, toLower the chat media URL and trim the user media URL.
     */
    private final TextTransformer textTransformer = new TextTransformer() {
        @Override
        public String toUpper(String data) {
            return MediaEndpoints.getEncodedPathUrl(data);
        }

        @Override
        public String toLower(String data) {
            return MediaEndpoints.getChatMediaUrl(data);
        }

        @Override
        public String trim(String data) {
            return MediaEndpoints.getUserMediaUrl(data);
        }
    };

    /**
     * Fixed English labels, returned as What, Chats, State and Users for the first through fourth.
     */
    private final LabelSource labelSource = new LabelSource() {
        @Override
        public String getFirst() {
            return "What";
        }

        @Override
        public String getSecond() {
            return "Chats";
        }

        @Override
        public String getThird() {
            return "State";
        }

        @Override
        public String getFourth() {
            return "Users";
        }
    };

    /**
     * The first name is fixed to en. The second resolves the session's language, which requires
     * the session to be a ProfileContext, or the cast fails with ClassCastException. The third is
     * the localized report_sending string.
     */
    private final NameSource nameSource = new NameSource() {
        @Override
        public String getSecond() {
            return LanguageHelper.resolveLanguage((ProfileContext) ChatBridge.this.getProfileSession());
        }

        @Override
        public String getThird() {
            return ProgramAccess.getString(R.string.report_sending);
        }

        @Override
        public String getFirst() {
            return "en";
        }
    };

    /**
     * Reads the AppConfig local settings on each call, so changes there take effect at once;
     * nothing is cached here.
     */
    private final StateChecks stateChecks = new StateChecks() {
        @Override
        public boolean isActive() {
            return AppConfig.getInstance().getLocalSettings().isActive();
        }

        @Override
        public boolean isPaused() {
            return AppConfig.getInstance().getLocalSettings().isPaused();
        }
    };

    /**
     * accountId is ignored; the name and status go to the session's message display.
     */
    private final MessageSender messageSender = new MessageSender() {
        @Override
        public void send(String accountId, String name, int status) {
            getProfileSession().getMessageDisplay().show(name, status);
        }
    };

    private final CodeLookup codeLookup = new CodeLookup() {
        @Override
        public int lookupCode(String name) {
            return TextTypeDetector.detectTypes(name);
        }
    };

    private final ChatFacade facade;
    private final MessageStore messageStore;
    private final ApiRequestBridge apiBridge;
    private final ChatDataProvider dataProvider;
    private final ChatErrorNotifier errorNotifier;
    private final ChatModule module;
    private final ChatUsersTask usersTask;

    public ChatBridge(ProfileSession profile) {
        super(profile);
        facade = new ChatFacade(getProfileSession());
        // The chat helpers (room loaders, lessons, call messages) exist before any chat answer
        // arrives: the chat tasks reach them through getCallbacks().
        facade.clear();
        messageStore = new MessageStore(getProfileSession());
        apiBridge = new ApiRequestBridge(getProfileSession());
        dataProvider = new ChatDataProvider(getProfileSession());
        errorNotifier = new ChatErrorNotifier(getProfileSession());
        // SyncManager receives this bridge before usersTask is assigned on the next line, so
        // refresh would reach a null usersTask if it were called during that constructor.
        module = new SyncManager(ProgramAccess.getContext(), this);
        usersTask = new ChatUsersTask(getProfileSession());
    }

    public ChatModule getModule() {
        return module;
    }

    /**
     * Drops the chat requests still queued or repeating for this session (the session is ending).
     */
    public void release() {
        scheduler.cancelAll();
    }

    /**
     * Returns the same scheduler that release cancels, so tasks submitted here are dropped by
     * release.
     */
    @Override
    public TaskExecutor getApiClient() {
        return scheduler;
    }

    @Override
    public MemberRecord getSettings() {
        return getProfileSession().getMemberRecord();
    }

    @Override
    public ChatCallbacks getCallbacks() {
        return facade;
    }

    public ChatFacade getFacade() {
        return facade;
    }

    /**
     * The queue, counter, presenter and index setter are all looked up from the session on each
     * call.
     */
    @Override
    public Refreshable getQueue() {
        return getProfileSession().getRefreshQueue();
    }

    @Override
    public RequestCounter getCounter() {
        return getProfileSession().getRequestCounter();
    }

    @Override
    public ChatSettings getPresenter() {
        return getProfileSession().getPreferences();
    }

    @Override
    public ErrorHandler getStats() {
        return AppLogger.instance;
    }

    /**
     * The message store also serves as the event listener, so getEventListener and getMessageStore
     * return the same object.
     */
    @Override
    public ChatEventListener getEventListener() {
        return getMessageStore();
    }

    @Override
    public ChatRemote getRemote() {
        return apiBridge;
    }

    public MessageStore getMessageStore() {
        return messageStore;
    }

    @Override
    public DaoProvider getDbCallbacks() {
        return dataProvider;
    }

    @Override
    public TextTransformer getTextTransformer() {
        return textTransformer;
    }

    /**
     * Fetched from the session's web facade on each call rather than held here.
     */
    @Override
    public MessageListSink getMessageSink() {
        return getProfileSession().getWebFacade().getWeb();

    }

    @Override
    public LabelSource getLabels() {
        return labelSource;
    }

    @Override
    public ValueListener getErrorNotifier() {
        return errorNotifier;
    }

    @Override
    public NameSource getNames() {
        return nameSource;
    }

    @Override
    public StateChecks getStateChecks() {
        return stateChecks;
    }

    @Override
    public MessageSender getSender() {
        return messageSender;
    }

    @Override
    public CodeLookup getCodes() {
        return codeLookup;
    }

    /**
     * Runs on the shared background pool, the same one getExecutor returns, not on the API
     * scheduler, so release does not cancel it.
     */
    @Override
    public void post(Runnable runnable) {
        BackgroundExecutors.pool.execute(runnable);
    }

    @Override
    public ExecutorService getExecutor() {
        return BackgroundExecutors.pool;
    }

    @Override
    public void handleArray(JSONArray array) {
        OTFMessageHandler.INSTANCE.addMessages(getProfileSession(), array);
    }

    /**
     * duration is passed as the Toast duration, which Toast expects to be LENGTH_SHORT or
     * LENGTH_LONG.
     */
    @Override
    public void setStatus(String text, int duration) {
        Toast.makeText(ProgramAccess.getContext(), text, duration).show();
    }

    @Override
    public boolean isKnown(String id) {
        return CodeSets.is2112Or10(id);
    }

    /**
     * Stores the id as the account uuid through DeviceUuid.
     */
    @Override
    public void remove(String id) {
        DeviceUuid.setAccountUuid(id);
    }

    @Override
    public IndexSetter getTransformer() {
        return getProfileSession().getIndexSetter();
    }

    public void stopLesson() {
        facade.stopLesson();
    }

    /**
     * Reports AppConfig's first-time flag.
     */
    @Override
    public boolean isRunning() {
        return AppConfig.getInstance().isFirstTime();
    }

    /**
     * Runs the users task on the calling thread; it checks the fixed chat rooms and may start room
     * loaders.
     */
    @Override
    public void refresh() {
        usersTask.refreshUsers();
    }

    /**
     * Becomes true once ChatUsersTask.refreshUsers has found rooms for all of its fixed user codes
     * and set hasPracticeBot, or when AppConfig already held that flag.
     */
    @Override
    public boolean isConnected() {
        return AppConfig.getInstance().hasPracticeBot();
    }

    /**
     * Delegates to VersionInfoHandler's supported-flag check for this one flag.
     */
    @Override
    public boolean isReady() {
        return VersionInfoHandler.INSTANCE.hasSupportedFlag(64);
    }

    /**
     * A constant 60 * 1000 = 60000, the same for every session.
     */
    @Override
    public long getTimeout() {
        return 60 * 1000;
    }
}
