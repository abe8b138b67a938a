/*
 * Reads and writes ChatRecord rows in the TRelations table. Every lookup here filters on userA,
 * passes its arguments as strings and maps rows through one shared RelationReader. Single-record
 * insert, save and delete wrap the record in a list and run the batch version. Inserting uses
 * RelationInsertWriter, which writes the new row id back to the record, while saving runs an
 * UPDATE keyed on that id, so a record must be inserted before it can be saved.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.BaseMapper;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.PiecesDatabaseManager;
import com.zenvitor.language.android.data_access_layer.schema.ConnectionEntity;
import com.zenvitor.language.android.entities.relations.ChatRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelationTable extends BaseCursorDao {

    /**
     * Declared first so the query strings below see it initialised, because static fields
     * initialise in textual order.
     */
    private static final ConnectionEntity TABLE = ConnectionEntity.create("TRelations", "tr");
    /**
     * protocol is compared with <=, so a protocol argument of 2 matches rows with protocol 0, 1 or
     * 2.
     */
    private static final String SELECT_BY_USER_TYPE_PROTOCOL = String
            .format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s<=?", TABLE, TABLE.getTableName(), TABLE.userA, TABLE.type, TABLE.protocol);
    private static final String SELECT_BY_USERS_PROTOCOL = String
            .format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s<=?", TABLE, TABLE.getTableName(), TABLE.userA, TABLE.userB, TABLE.protocol);
    private static final String SELECT_BY_USERS_TYPE = String
            .format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=?", TABLE, TABLE.getTableName(), TABLE.userA, TABLE.userB, TABLE.type);
   private static final String SELECT_BY_USER_UUID = String
            .format("SELECT %s FROM %s WHERE %s=? AND %s=?", TABLE, TABLE.getTableName(), TABLE.userA, TABLE.uuid);
    /**
     * A row counts as active when its action is anything but the 0 that findActiveByUser binds,
     * and its protocol is at most the given one.
     */
    private static final String SELECT_ACTIVE_BY_USER = String
            .format("SELECT %s FROM %s WHERE %s=? AND %s<>? AND %s<=?", TABLE, TABLE.getTableName(), TABLE.userA, TABLE.action, TABLE.protocol);
    private static final String UPDATE_ACTION_BY_ID = String
            .format("UPDATE %s SET %s=? WHERE %s=?", TABLE.getTableName(), TABLE.action, TABLE.idColumn);


    private static final String COUNT_BY_USER_TYPE_PROTOCOL = String
            .format("SELECT COUNT(*) FROM %s WHERE %s=? AND %s=? AND %s<=?", TABLE.getTableName(), TABLE.userA, TABLE.type, TABLE.protocol);
    /**
     * The reader holds no fields, so one instance serves every query.
     */
    private static final RelationReader reader = new RelationReader();

    public RelationTable(DatabaseProvider pool) {
        super(pool);
    }

    @Override
    protected TableBase getTable() {
        return TABLE;
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider pool) {
        return new PiecesDatabaseManager(pool);
    }

    public List<ChatRecord> findByUserTypeAndProtocol(String uid, int type, int protocol) {
        return queryList(SELECT_BY_USER_TYPE_PROTOCOL, new String[]{uid, String.valueOf(type), String.valueOf(protocol)}, reader);
    }

    public List<ChatRecord> findByUsersAndProtocol(String userA, String userB, int protocol) {
        return queryList(SELECT_BY_USERS_PROTOCOL, new String[]{userA, userB, String.valueOf(protocol)}, reader);
    }

    public List<ChatRecord> findActiveByUser(String userA, int protocol) {
        return queryList(SELECT_ACTIVE_BY_USER, new String[]{userA, String.valueOf(0), String.valueOf(protocol)}, reader);
    }

    public ChatRecord findByUsersAndType(String userA, String userB, int type) {
        // Returns the first matching row, or the null default when no row matches.
        return (ChatRecord) queryFirst(SELECT_BY_USERS_TYPE, new String[]{userA, userB, String.valueOf(type)}, reader, null);
    }

    public ChatRecord findByUserAndUuid(String userA, String uuid) {
        return (ChatRecord) queryFirst(SELECT_BY_USER_UUID, new String[]{userA, uuid}, reader, null);
    }

    public int countByUserTypeAndProtocol(String uid, int type, int protocol) {
        // COUNT(*) always yields exactly one row, which is read from column 0; the 0 default
        // applies only if no row comes back.
        return queryFirst(COUNT_BY_USER_TYPE_PROTOCOL, new String[]{uid, String.valueOf(type), String.valueOf(protocol)},
                new RowMapper() {
                    @Override
                    public Object fromCursor(Cursor cur, DatabaseLocation dl) {
                        return readRow(cur, dl);
                    }

                    public Integer readRow(Cursor cur, DatabaseLocation dl) {
                        return cur.getInt(0);
                    }
                }
                , 0);

    }

    //region Insert
    public void insert(ChatRecord relation) throws DBaseException {
        // Wraps the record so that insertRelations handles both single and batch inserts,
        // including the id write-back.
        List<ChatRecord> relations = new ArrayList<>(1);
        relations.add(relation);
        insertRelations(relations);
    }

    public void insertRelations(Collection<ChatRecord> relations) throws DBaseException {
        executeBatch(relations, new RelationInsertWriter());
    }
    //endregion Insert

    //region Delete
    public void delete(ChatRecord relation) throws DBaseException {
        List<ChatRecord> relations = new ArrayList<>();
        relations.add(relation);
        deleteRelations(relations);
    }

    public void deleteRelations(Collection<ChatRecord> relations) throws DBaseException {
        // Each record is removed through a DeleteByIdBinder built for this table's name.
        executeBatch(relations, new DeleteByIdBinder(TABLE.getTableName()));
    }
    //endregion Delete

    //region Save
    public void save(ChatRecord relation) throws DBaseException {
        List<ChatRecord> relations = new ArrayList<>();
        relations.add(relation);
        saveRelations(relations);
    }

    /**
     * Runs one UPDATE per record; a record whose id matches no row changes nothing, so new records
     * need insert instead.
     */
    public void saveRelations(Collection<ChatRecord> relations) throws DBaseException {
        executeBatch(relations, new RelationWriter());
    }
    //endregion Save

    @Override
    protected int getTableId() {
        return -7;
    }

    private static class RelationInsertWriter<T extends ChatRecord> extends StatementBinder<T> {

        @Override
        public void bindStatement(T entity, SQLiteStatement stat) {
            // Field names and columns differ: name goes to userA, title to userB, version to type,
            // subtitle to uuid, summary to date, position to state, status to protocol, tag to
            // data and count to action.
            TABLE.userA.bind(stat, entity.getName());
            TABLE.userB.bind(stat, entity.getTitle());
            TABLE.type.bindInt(stat, entity.getVersion());
            TABLE.uuid.bind(stat, entity.getSubtitle());
            TABLE.date.bind(stat, entity.getSummary());
            TABLE.state.bindInt(stat, entity.getPosition());
            TABLE.protocol.bindInt(stat, entity.getStatus());
            TABLE.data.bind(stat, entity.getTag());
            TABLE.action.bindInt(stat, entity.getCount());
        }

        @Override
        public String getInsertSql() {
            return TABLE.getInsertSql();
        }

        @Override
        public void onRowInserted(T obj, int id) {
            // Copies the row id assigned on insert into the record; save's UPDATE later matches on
            // that id.
            obj.setId(id);
        }
    }

    private static class RelationWriter<T extends ChatRecord> extends StatementBinder<T> {

        @Override
        public void bindStatement(T entity, SQLiteStatement stat) {
            TABLE.userA.bind(stat, entity.getName());
            TABLE.userB.bind(stat, entity.getTitle());
            TABLE.type.bindInt(stat, entity.getVersion());
            TABLE.uuid.bind(stat, entity.getSubtitle());
            TABLE.date.bind(stat, entity.getSummary());
            TABLE.state.bindInt(stat, entity.getPosition());
            TABLE.protocol.bindInt(stat, entity.getStatus());
            TABLE.data.bind(stat, entity.getTag());
            TABLE.action.bindInt(stat, entity.getCount());

            // The id goes to the parameter numbered by the column count, which this code relies on
            // being the WHERE placeholder that getUpdateSql places after the column values.
            stat.bindLong(TABLE.getColumnCount(), entity.getId());
        }

        @Override
        public String getInsertSql() {
            // Despite the method name, this returns the table's UPDATE statement, so every batch
            // item updates an existing row.
            return TABLE.getUpdateSql();
        }
    }

    private static class RelationReader extends BaseMapper {

        @Override
        public Object fromCursor(Cursor cur, DatabaseLocation dl) {
            return readRow(cur, dl);
        }

        /**
         * Reads each column through its Column object with BaseMapper's readInt and readString
         * rather than raw cursor indexes.
         */
        public ChatRecord readRow(Cursor cur, DatabaseLocation dl) {
            ChatRecord relation = new ChatRecord();
            relation.setId(readInt(cur, TABLE.idColumn));
            relation.setName(readString(cur, TABLE.userA));
            relation.setTitle(readString(cur, TABLE.userB));
            relation.setVersion(readInt(cur, TABLE.type));
            relation.setSubtitle(readString(cur, TABLE.uuid));
            relation.setSummary(readString(cur, TABLE.date));
            relation.setPosition(readInt(cur, TABLE.state));
            relation.setStatus(readInt(cur, TABLE.protocol));
            relation.setTag(readString(cur, TABLE.data));
            relation.setFlags(readInt(cur, TABLE.action));
            return relation;
        }
    }
}
