package com.zenvitor.android.common.dao;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Table {
    public final Column idColumn = new Column("_id", 0);
    protected final String tableName;
    protected final List<Column> columns = new ArrayList<>();
    private String alias;
    private String aliasDeclaration;
    private String insertSql;
    private String insertOrIgnoreSql;
    private String updateSql;
    private String columnList;
    private String columnNameList;

    protected Table(String tableName, String alias) {
        this.tableName = tableName;
        this.alias = alias;
        this.aliasDeclaration = this.tableName + " AS " + this.alias;
    }

    protected Table(String tableName) {
        this(tableName, null);
    }

    public String getAliasDeclaration() {
        return aliasDeclaration;
    }

    public String getTableName() {
        return tableName;
    }

    protected void addColumn(Column column) {
        columns.add(column);
    }

    public String getInsertSql() {
        if (insertSql == null) {
            List<Column> insertColumns = columns.subList(1, columns.size());
            List<String> insertColumnNames = new ArrayList<>(insertColumns.size());
            List<String> interrogationMarks = new ArrayList<>(insertColumns.size());
            for (Column c : insertColumns) {
                insertColumnNames.add(c.name);
                interrogationMarks.add("?");
            }
            insertSql = String.format("INSERT INTO %s (%s) VALUES (%s); SELECT last_insert_rowid()", tableName, TextUtils.join(",", insertColumnNames), TextUtils.join(",", interrogationMarks));
        }
        return insertSql;
    }

    public String getInsertOrIgnoreSql() {
        if (insertOrIgnoreSql == null) {
            List<Column> insertColumns = columns.subList(1, columns.size());
            List<String> insertColumnNames = new ArrayList<>(insertColumns.size());
            List<String> interrogationMarks = new ArrayList<>(insertColumns.size());
            for (Column c : insertColumns) {
                insertColumnNames.add(c.name);
                interrogationMarks.add("?");
            }
            insertOrIgnoreSql = String.format("INSERT OR IGNORE INTO %s (%s) VALUES (%s); SELECT last_insert_rowid()", tableName, TextUtils.join(",", insertColumnNames), TextUtils.join(",", interrogationMarks));
        }
        return insertOrIgnoreSql;
    }

    public String getUpdateSql() {
        if (updateSql == null) {
            List<Column> updateColumns = columns.subList(1, columns.size()); // we skip the ID column cause we won't update that
            List<String> setColumns = new ArrayList<>(updateColumns.size());
            for (Column c : updateColumns) {
                setColumns.add(c.name + "=?");
            }
            updateSql = String.format("UPDATE %s SET %s WHERE %s=?", tableName, TextUtils.join(",", setColumns), idColumn);
        }
        return updateSql;
    }

    public String getColumnList() {
        if (columnList == null) {
            columnList = TextUtils.join(",", columns);
        }
        return columnList;
    }

    public String getColumnNameList() {
        if (columnNameList == null) {
            List<String> simpleColumnList = new ArrayList<>(columns.size());
            for (Column c : columns) {
                simpleColumnList.add(c.qualifiedName != null ? c.qualifiedName : c.name);
            }
            columnNameList = TextUtils.join(",", simpleColumnList);
        }
        return columnNameList;
    }

    protected void sortColumns() {
        Collections.sort(columns, new Comparator<Column>() {
            @Override
            public int compare(Column column, Column column2) {
                return column.index - column2.index;
            }
        });
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String toString() {
        return getColumnList();
    }

    public String getAlias() {
        return alias;
    }

    protected static <T extends Table> void registerColumns(T table) {
        registerColumns(table, 0);
    }

    protected static <T extends  Table> void registerColumns(T table, int indexOffset) {
        Field[] fields = table.getClass().getFields();
        try {
            for (Field field : fields) {
                if (field.getType().equals(Column.class) || field.getType().equals(Column[].class)) {
                    // The tables are nested classes that are not public themselves.
                    field.setAccessible(true);
                    Object raw = field.get(table);
                    if (raw == null) continue;
                    if (raw.getClass().equals(Column.class)) {
                        Column column = (Column) raw;
                        if (table.getAlias()!=null)
                            column.qualifiedName = table.getAlias() + "." + column.name;
                        column.index += indexOffset;
                        table.addColumn(column);
                    } else if (raw.getClass().equals(Column[].class)) {
                        for (Column column : (Column[]) raw) {
                            if (table.getAlias()!=null)
                                column.qualifiedName = table.getAlias() + "." + column.name;
                            column.index += indexOffset;
                            table.addColumn(column);
                        }
                    }
                }
            }
            table.sortColumns();
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }
}
