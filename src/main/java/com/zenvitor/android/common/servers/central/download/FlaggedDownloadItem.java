package com.zenvitor.android.common.servers.central.download;

public class FlaggedDownloadItem extends DownloadItem {
	private boolean flagged;
	
	public FlaggedDownloadItem(DownloadTask task) {
		super(task);
	}

	/**
	 * An item known by its key (the URL) only. It has no file until a task is given with setTask,
	 * as the loader that takes the item does.
	 */
	public FlaggedDownloadItem(String key) {
		super();
		setKey(key);
	}
	
	public String getItemKey(){
		return getKey();
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * flagged starts false. Returns this so calls can be chained.
	 */
	public FlaggedDownloadItem setFlagged(boolean flagged){
		this.flagged = flagged;
		return this;
	}
}
