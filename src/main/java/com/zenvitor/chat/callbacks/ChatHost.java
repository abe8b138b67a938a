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

	ChatSettings getPresenter();

	ErrorHandler getStats();

	ChatRemote getRemote();

	ChatEventListener getEventListener();

	DaoProvider getDbCallbacks();

	TextTransformer getSync();

	MessageListSink getMessageSink();

	LabelSource getLabels();

	ValueListener getValues();

	NameSource getNames();

	StateChecks getFlags();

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
