package com.zenvitor.language.android.data_access_layer.databases;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe registry that maps ids to open database connections.
 */
public class DatabaseRegistry {
    private final Map<Integer, com.zenvitor.android.common.database.DatabaseProvider> registry = new ConcurrentHashMap<>();
    /**
     * Volatile, so the closed state set under the lock is visible to other threads.
     */
    private volatile boolean closed = false;

    /**
     * Looks up the connection for the given id.
     *
     * @return The registered connection, or {@code null} if none exists yet
     */
    public com.zenvitor.android.common.database.DatabaseProvider get(int idProfile) {
        return registry.get(idProfile);
    }

    /**
     * Registers a connection for the given id.
     * No-op if the registry has already been closed.
     */
    public synchronized void put(int idProfile, com.zenvitor.android.common.database.DatabaseProvider provider) {
        // After closeAll, connections are not stored. The caller keeps ownership of any connection
        // that is rejected here.
        if (closed)
            return;
        registry.put(idProfile, provider);
    }

    /**
     * Closes and removes the connection for the given id.
     */
    public synchronized void closeAndRemove(int idProfile) {
        // Removed before closing, so get never returns a connection that is being closed.
        com.zenvitor.android.common.database.DatabaseProvider provider = registry.remove(idProfile);
        if (provider != null) {
            try {
                provider.close();
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
    }

    /**
     * Closes all registered connections, clears the registry and refuses further registrations.
     */
    public synchronized void closeAll() {
        // A failing close is logged and does not stop the remaining connections from being closed.
        for (com.zenvitor.android.common.database.DatabaseProvider provider : registry.values()) {
            try {
                provider.close();
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        registry.clear();
        // Nothing in this class resets this flag, so the registry stays closed for good.
        closed = true;
    }
}
