package com.zenvitor.android.common.installation;

/**
 * An installation that can be downloaded and stored in the queue. The column getters of
 * InstallationRecord map onto the installation's own values: state is the progress code, product
 * the content description, scheme the schemes JSON, file token the token, length the offset,
 * position the stage, time stamp the total size and header the metadata. The "offset" column holds
 * the status (getStatus), as the queue reads it back.
 */
public interface Installable extends InstallationRecord, FileRequestParams {
	@Override
	int getId();

	@Override
	void setId(int value);

	int getProgress();

	byte[] getMetadata();

	@Override
	int getStatus();

	int getStage();

	@Override
	int getOffset();

	String getContentDescription();

	String getSchemesJson();

	@Override
	String getToken();

	@Override
	String getRemoteName();

	@Override
	int getStartPosition();

	long getTotalSize();

	@Override
	default int getState() {
		return getProgress();
	}

	@Override
	default String getProduct() {
		return getContentDescription();
	}

	@Override
	default String getScheme() {
		return getSchemesJson();
	}

	@Override
	default String getFileToken() {
		return getToken();
	}

	@Override
	default int getLength() {
		return getOffset();
	}

	@Override
	default int getPosition() {
		return getStage();
	}

	@Override
	default long getTimeStamp() {
		return getTotalSize();
	}

	@Override
	default byte[] getHeader() {
		return getMetadata();
	}
}
