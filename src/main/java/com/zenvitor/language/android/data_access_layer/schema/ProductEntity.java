/*
 * Describes a product table as ten named columns on TableBase, numbered 1 to 10 in declaration
 * order. Both create overloads build an entity and pass it to registerColumns with a start index,
 * which is 0 when none is given.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class ProductEntity extends TableBase {
    public Column productId = new Column("product_id", 1);
    public Column title = new Column("title", 2);
    public Column description = new Column("description", 3);
    public Column image = new Column("image", 4);
    public Column location = new Column("location", 5);
    public Column version = new Column("version", 6);
    public Column state = new Column("state", 7);
    public Column type = new Column("type", 8);
    public Column size = new Column("size", 9);
    public Column data = new Column("data", 10);

    /**
     * The constructor is public, but an entity built with it directly skips registerColumns, which
     * only create calls.
     */
    public ProductEntity(String tableName, String alias) {
        super(tableName, alias);
    }

    public static ProductEntity create(String tableName, String alias) {
        return create(tableName, alias, 0);
    }

    public static ProductEntity create(String tableName, String alias, int startIndex) {
        ProductEntity productEntity = new ProductEntity(tableName, alias);
        registerColumns(productEntity, startIndex);
        return productEntity;
    }
}
