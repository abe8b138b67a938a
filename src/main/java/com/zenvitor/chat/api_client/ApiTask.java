/*
 * Base for an API job that runs either as a Runnable with callbacks or as a Callable that returns
 * its result. run calls onStart, then getInput and execute, and passes the answer to onResult or
 * an ApiException to onError.
 */
package com.zenvitor.chat.api_client;

import java.util.concurrent.Callable;

public abstract class ApiTask<T, V> implements Runnable, Callable<T> {

    private final String name;

    protected void onStart() {
    }

    @Override
    public final void run() {
        // onStart runs before the try, so an exception it throws escapes run and no callback
        // fires.
        onStart();
        try {
            V input = getInput();
            T answer = execute(input);
            onResult(answer);
        } catch (ApiException ae) {
            onError(ae);
        } catch (Exception e) {
            ApiLogger.logError(e);
            onError(ApiException.createNoNetwork());
        }
    }

    /**
     * Defaults to null, so execute must accept null unless this is overridden.
     */
    protected V getInput() {
        return null;
    }

    @Override
    public T call() throws Exception {
        // Unlike run, this calls no callbacks and lets exceptions reach the caller.
        return execute(getInput());
    }

    protected abstract T execute(V arg) throws ApiException;

    public ApiTask(String name) {
        this.name = name;
    }

    protected void onError(ApiException ae) {
    }

    protected void onResult(T answer) {
    }

}
