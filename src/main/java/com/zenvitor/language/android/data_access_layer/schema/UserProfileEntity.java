/*
 * Describes a user profile table as nine named columns on TableBase, numbered 1 to 9: a user id;
 * private and public base, social and language fields; versions; and state. The constructor is
 * private, so create is the only way to get an instance. create passes the new entity to
 * registerColumns with a start index that defaults to 0.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class UserProfileEntity extends TableBase {
    public Column userId = new Column("user_id", 1);
    public Column privateBase = new Column("private_base", 2);
    public Column publicBase = new Column("public_base", 3);
    public Column publicSocial = new Column("public_social", 4);
    public Column privateSocial = new Column("private_social", 5);
    public Column versions = new Column("versions", 6);
    public Column state = new Column("state", 7);
    public Column privateLang = new Column("private_lang", 8);
    public Column publicLang = new Column("public_lang", 9);

    private UserProfileEntity(String tableName, String alias) {
        super(tableName, alias);
    }

    public static UserProfileEntity create(String tableName, String alias) {
        return create(tableName, alias, 0);
    }

    public static UserProfileEntity create(String tableName, String alias, int startIndex) {
        UserProfileEntity userProfileEntity = new UserProfileEntity(tableName, alias);
        registerColumns(userProfileEntity, startIndex);
        return userProfileEntity;
    }
}
