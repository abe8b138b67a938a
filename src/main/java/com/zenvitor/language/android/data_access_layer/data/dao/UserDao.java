/*
 * Declares the user-side reads and writes: a varargs insert of users, plus single-row reads of the
 * user and of the action data.
 */
package com.zenvitor.language.android.data_access_layer.data.dao;

import com.zenvitor.language.android.data_access_layer.data.models.ActionData;
import com.zenvitor.language.android.data_access_layer.data.models.UserData;

public interface UserDao {
    void insertUsers(UserData... users);

    UserData getUser();

    ActionData getAction();
}
