/*
 * Describes a phrasebook table with three named columns, numbered 1 to 3, on top of TableBase.
 * create builds the entity and passes it to registerColumns with a start index that defaults to 0;
 * the column fields are final, so they cannot be replaced after construction.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class PhrasebookEntity extends TableBase {
    public final Column phrasebook = new Column("phrasebook", 1);
    public final Column category = new Column("category", 2);
    public final Column phrase = new Column("phrase", 3);

    public PhrasebookEntity(String tableName, String alias) {
        super(tableName, alias);
    }

    public static PhrasebookEntity create(String tableName, String alias) {
        return create(tableName, alias, 0);
    }

    public static PhrasebookEntity create(String tableName, String alias, int startIndex) {
        PhrasebookEntity phrasebookEntity = new PhrasebookEntity(tableName, alias);
        registerColumns(phrasebookEntity, startIndex);
        return phrasebookEntity;
    }
}
