/*
 * Gives the moment library two ways to run work: getExecutorService hands out the shared
 * BackgroundExecutors pool, while execute posts the runnable to the profile's Handler, so it runs
 * on that handler's thread instead of the pool.
 */
package com.zenvitor.language.android.moments;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.moment.data.address.TaskExecutor;

import java.util.concurrent.ExecutorService;

class MomentThreading extends ServiceBase implements TaskExecutor {

    MomentThreading(ProfileSession profileSession) {
        super(profileSession);
    }

    @Override
    public ExecutorService getExecutorService() {
        return BackgroundExecutors.pool;
    }

    @Override
    public void execute(Runnable task) {
        getProfile().getHandler().post(task);
    }
}
