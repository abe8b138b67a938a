/*
 * Central host contract through which chat code reaches its shared collaborators: the API client,
 * remote calls, storage DAOs, settings, callbacks, an executor and a timeout. It also answers
 * state queries such as known keys, running, connected and ready, and accepts posted Runnables.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.api_client.TaskExecutor;
import com.zenvitor.chat.callbacks.codes.CodeLookup;
import com.zenvitor.chat.callbacks.storage.DaoProvider;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public interface ChatHost {

	TaskExecutor getApiClient();

	void post(Runnable task);

	void setStatus(String title, int position);

	void handleArray(JSONArray array);


	boolean isKnown(String key);

	MemberRecord getSettings();

	void remove(String key);

	ChatCallbacks getCallbacks();

	Refreshable getQueue();

	RequestCounter getCounter();

	/**
	 * The return type is this package's ChatSettings, not the dispatch ChatSettings that
	 * ChatRemote.sendMessages takes.
	 */
	ChatSettings getPresenter();

	/**
	 * The returned ErrorHandler is also a Logger.
	 */
	ErrorHandler getStats();

	ChatRemote getRemote();

	ChatEventListener getEventListener();

	DaoProvider getDbCallbacks();

	TextTransformer getTextTransformer();

	MessageListSink getMessageSink();

	LabelSource getLabels();

	ValueListener getErrorNotifier();

	NameSource getNames();

	StateChecks getStateChecks();

	MessageSender getSender();

    CodeLookup getCodes();

	ExecutorService getExecutor();

	long getTimeout();

	IndexSetter getTransformer();

	boolean isRunning();

	void refresh();

	boolean isConnected();

	boolean isReady();
}
