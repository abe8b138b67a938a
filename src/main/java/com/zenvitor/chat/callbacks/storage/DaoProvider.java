/*
 * Single access point for five storage DAOs; ChatHost.getDbCallbacks returns it, and getContactDao
 * returns a PartDao.
 */
package com.zenvitor.chat.callbacks.storage;

public interface DaoProvider {
	ContactDao getPersonDao();
	MessageDao getMessageDao();
	ItemDao getItemDao();
	PartDao getContactDao();
	IdDao getIdDao();
}
