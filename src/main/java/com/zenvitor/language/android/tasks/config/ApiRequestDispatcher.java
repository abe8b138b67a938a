/*
 * Runs one configuration request at a time on a background pool and posts its outcome back through
 * the server storage. A request first asks the reachability endpoints for a first answer. It then
 * loads API endpoints from the stored language server or the defaults and saves the server
 * address, language index and profile. Data, maintenance and the cached flag are recorded in a
 * RequestResultBuilder, and the running flag is shared between deliver and the pooled runnable.
 */
package com.zenvitor.language.android.tasks.config;

import android.content.Context;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.config.CentralCenter;
import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.core.CachedTask;
import com.zenvitor.language.android.chatitem.CentralPronunciation;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.CentralServers;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.Settings2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiRequestDispatcher implements ResultCallback2 {
	private Context context;
	private ServerHub serverManager;
	private AtomicInteger running = new AtomicInteger(0);

    public ApiRequestDispatcher(Context context, ServerHub serverManager) {
		this.context = context;
		this.serverManager = serverManager;
	}
	
	@Override
	public void deliver(final CachedTask<RequestResult> task) {
		// Only one request runs at a time
		if (!running.compareAndSet(0, 1))
			return;
		BackgroundExecutors.pool.submit(new Runnable() {
			
			@Override
			public void run() {
				RequestResultBuilder result = new RequestResultBuilder();
				// The builder is attached before it is filled, so the posted task carries whatever
				// values were set before any failure.
				task.setValue(result);
				try {
					ServerEndpoint se = pickEndpoint();
					if (se == null) {
						// A null endpoint is recorded as a maintenance message; a TimeoutException
						// from pickEndpoint goes to the generic catch instead.
						result.setMaintenance(new MessageItem(-10));
					} else {
                        CentralPronunciation serverResult = buildRequest();
                        result.setData(serverResult);
                        saveResult(serverResult);
                        // Cached is true once the helper's attempt count reaches 2: a count of 1
                        // gives false, and 2 or more gives true.
                        result.setCached(serverManager.getHelper().getAttemptCount() >= 2);
					}
				} catch (MaintenanceException e) {
					result.setMaintenance(e.getMaintenance());
				} catch (Exception e) {
					AppLogger.logErrorOf(e);
				} finally {
					// Cleared before postTask, even after a failure, so a new deliver can start
					// while this result is being posted.
					running.set(0);
				}
				serverManager.getStorage().postTask(task);
			}
		});
	}

	// Returns the first of the check endpoints that answers (the local server under the local setting)
	private ServerEndpoint pickEndpoint() throws MaintenanceException, TimeoutException {
		Settings2 settings = serverManager.getSettings();
		// One attempt per endpoint; the settings' enabled flag is passed as the secure flag.
		FirstResponseExecutor<ServerEndpoint> executor = new FirstResponseExecutor<ServerEndpoint>(1, settings.isEnabled(), ServerEndpoint.getCheckEndpoints());
		return executor.execute3();
	}

    private CentralPronunciation buildRequest() throws TimeoutException {
        List<ServerConfig> lstLanguageServers = new ArrayList<ServerConfig>();
        int languageId = serverManager.getSettings().getIndex();
        // An index of -1 means no stored language server, so the default endpoints are used
        // instead.
        if (languageId != -1) {
            CentralCenter ls = CentralServers.findById(languageId);
            lstLanguageServers.add(new ServerConfig(ls.getName(), ls.getUrl(), 0));
        }
        if (lstLanguageServers.size() == 0)
            lstLanguageServers = ApiEndpoints.getDefaultEndpoints();

        CentralPronunciation serverResult = null;
        if (lstLanguageServers != null && !lstLanguageServers.isEmpty()) {
            try {
                ApiEndpoints endpoints = ApiEndpoints.load(1, lstLanguageServers.toArray(new ServerConfig[lstLanguageServers.size()]));
                // If loading yields nothing or nothing loaded, serverResult stays null and null is
                // returned.
                if (endpoints != null && endpoints.isLoaded()) {
                    serverResult = new CentralPronunciation();
                    serverResult.setResult(endpoints);
                }
            } catch (MaintenanceException e) {
                // Maintenance from loading becomes the client message of the returned result
                // instead of leaving this method.
                serverResult = new CentralPronunciation().setClient((MessageItem) e.getMaintenance());
            }
            return serverResult;
        }
        return null;
    }

    /**
     * Stores the server name with the storage address of the first endpoint. The index is updated
     * only for a language id above 0. setProfile is called even when serverResult is null.
     */
    private void saveResult(CentralPronunciation serverResult) {
        if (serverResult != null) {
            ApiEndpoints endpoints = serverResult.getResult();
            if (endpoints != null) {
                // Only the first endpoint of the loaded server configuration is used, so its list
                // must not be empty.
                String nahawandAddress = endpoints.getServerConfig().getEndpoints().get(0).getStorageCdn();
                ServerRegistry.getProvider().getCache().saveServer(endpoints.getServerName(), nahawandAddress);
                if (endpoints.getLanguageId() > 0)
                    serverManager.getSettings().setIndex(endpoints.getLanguageId());
            }
        }
        ServerRegistry.getInstance().setProfile(serverResult);
    }
}
