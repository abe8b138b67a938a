package com.zenvitor.android.common.servers.central.download;

public class FlaggedDownloadItem extends DownloadItem {
	private boolean flagged;
	
	public FlaggedDownloadItem(DownloadTask task) {
		super(task);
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
