package com.zenvitor.android.common.installation;

/**
 * A stored row of the installation queue, by its column names.
 */
public interface InstallationRecord {
	int getId();

	void setId(int value);

	int getState();

	String getProduct();

	String getScheme();

	String getFileToken();

	int getLength();

	int getPosition();

	int getOffset();

	int getStatus();

	long getTimeStamp();

	byte[] getHeader();
}
