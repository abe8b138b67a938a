/*
 * Base for background tasks that fetch a list of models. start decides whether the task is queued
 * or run directly. fetchModels checks isValid, tries loadCached, and otherwise builds and sends a
 * request, then parses the response's data. Subclasses supply buildRequest, parseResponse and
 * prepareTarget, and may override isValid and loadCached. The helper getters reach the caches,
 * manager, settings and config through the shared MomentContext.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.MomentManager;
import com.zenvitor.moment.cache.MomentCaches;
import com.zenvitor.moment.contract.Keyed;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.PostDetails;
import com.zenvitor.moment.data.address.SelectionSink;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.response.MomentResponse;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public abstract class MomentTask<TModel> implements RunnableTask {

    private final MomentContext context;

    MomentTask(MomentContext context) {
        this.context = context;
    }

    public void start() {
        // With no target id, prepareTarget runs and the task is queued on the moment manager.
        // Otherwise it runs on the context's executor service.
        if (StringUtils.isEmpty(getTargetId())) {
            prepareTarget();
            getContext().getMomentManager().enqueue(this);
        } else
            getContext().getExecutor().getExecutorService().execute(this);
    }

    @Override
    public void run() {
        try {
            // The returned models and any TaskMomentException are discarded, so run itself reports
            // nothing.
            fetchModels();
        } catch (TaskMomentException e) {
        }
    }

    final List<TModel> fetchModels() throws TaskMomentException {
        // A false result from isValid, or one that throws, returns null without sending anything.
        // This null is distinct from an empty list.
        if (!canLoad())
            return null;
        // failure stays true unless the whole try body completes. Any other exception is therefore
        // logged and turned into a TaskMomentException with code 0.
        boolean failure = true;
        List<TModel> models = null;
        try {
            models = loadCached();
            if (models == null) {
                MomentResponse response = buildRequest().send();
                // A null response and an unsuccessful one both produce a code 0 exception.
                if (response == null || !response.isSuccessful())
                    throw new TaskMomentException();
                ActivityStats slot = response.getData();
                models = parseResponse(slot);
            }
            failure = false;
        } catch (TaskMomentException e) {
            // Rethrown as-is, so a subclass's own code, such as 1 from createFailure, reaches the
            // caller.
            throw e;
        } catch (Exception ex) {
            AppLog.logError(ex);
        }
        if (failure)
            throw new TaskMomentException();
        return models;
    }

    private boolean canLoad() {
        boolean valid;
        try {
            valid = isValid();
        } catch (Exception e) {
            AppLog.logError(e);
            valid = false;
        }
        return valid;
    }

    protected <TJson> List<TJson> parseJsonArray(JSONArray array, JsonWrapper.ListFactory<TJson> creator) {
        return JsonUtils.toList(array, creator);
    }

    protected MomentContext getContext() {
        return context;
    }

    protected MomentCaches getCache() {
        return getContext().getSettings();
    }

    protected MomentManager getManager() {
        return getContext().getMomentManager();
    }

    SelectionSink getSettings() {
        return getContext().getSelection();
    }

    PostDetails getConfig() {
        return getContext().getDetails();
    }

    protected String getUserId() {
        return getContext().getToken();
    }

    /**
     * Returns the context's getUserId, whereas getUserId above returns the token. Both start
     * methods test this value for emptiness.
     */
    String getTargetId() {
        return getContext().getUserId();
    }

    <V extends Keyed> Collection<String> collectIds(Collection<V> models) {
        // Collects display names, skipping empty ones. The set removes duplicates and does not
        // keep order. For example, names "a", "", "a" and "b" give {"a", "b"}.
        Set<String> ids = new HashSet<>();
        for (V model : models) {
            String id = model.getDisplayName();
            if (!StringUtils.isEmpty(id))
                ids.add(id);
        }
        return ids;
    }

    protected abstract List<TModel> parseResponse(ActivityStats activityStats) throws TaskMomentException;

    protected boolean isValid() {
        return true;
    }

    List<TModel> loadCached() {
        // The default returns no cached list, so fetchModels always goes to the network.
        return null;
    }

    protected abstract MomentRequest buildRequest();

    protected abstract void prepareTarget();
}
