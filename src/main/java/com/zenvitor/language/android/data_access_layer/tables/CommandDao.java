/*
 * Persists and loads packet records in the TCommands table. Writes go through executeBatch with
 * one of two statement binders: the insert binder fills the data columns and then copies the
 * generated row id back onto the item, while the update binder binds the same columns plus the row
 * id. Reads use one query filtered on the state column and turn each row into a SessionInfo
 * through CommandMapper. All statements share the static CommandTable, whose column indexes fix
 * both the binding and the reading positions.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.servers.packet.PacketInfo;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.schema.CommandTable;
import com.zenvitor.language.android.servers.session.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandDao extends SqlDao {
    /**
     * Built once per class; its column objects supply the indexes that both binders and the mapper
     * use, so changing the column order here changes every read and write.
     */
    private static final CommandTable table = CommandTable.create("TCommands", "tcmd");
    /**
     * Selects the table's columns for rows whose state column equals the single bound argument.
     */
    private static final String selectQuery = String.format("SELECT %s FROM %s WHERE %s=?", table.getColumnList(), table.getTableName(), table.state);

    public CommandDao(DatabaseProvider database) {
        super(database);
    }

    /**
     * Wraps the item in a one-element list so that a single insert takes the same batch path as
     * insertAll and gets the same row-id write-back.
     */
    public <T extends PacketInfo> void insert(T item) throws DBaseException {
        List<PacketInfo> list = new ArrayList<>(1);
        list.add(item);
        insertAll(list);
    }

    public List<SessionInfo> loadAll() {
        // Binds the state filter to 0, so only rows whose state column is 0 come back; the stored
        // state value is read back into the slot field.
        return queryList(selectQuery, new String[]{String.valueOf(0)}, new CommandMapper(table));
    }

    public <T extends PacketInfo> void insertAll(Collection<T> list) throws DBaseException {
        // A fresh binder is made per call, and each inserted item receives its new row id through
        // onRowInserted.
        executeBatch(list, new CommandInsertBinder());
    }

    public <T extends PacketInfo> void updateAll(Collection<T> list) throws DBaseException {
        // Each item must already carry the row id it was loaded or inserted with, since that id is
        // bound as the statement's last parameter.
        executeBatch(list, new CommandUpdateBinder());
    }

    @Override
    protected TableBase getTable() {
        return null;
    }

    public static class CommandMapper implements RowMapper {

        private final CommandTable table;

        public CommandMapper(CommandTable table) {
            this.table = table;
        }

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return mapSession(cursor, location);
        }

        /**
         * Reads each column by its registered index rather than by name, so the cursor must come
         * from a query that lists the table's columns in that order, as selectQuery does.
         */
        public SessionInfo mapSession(Cursor cursor, DatabaseLocation location) {
            SessionInfo item = new SessionInfo();
            item.setId(cursor.getInt(table.idColumn.index));
            item.setMsgId(cursor.getInt(table.globalId.index));
            item.setDtp(cursor.getInt(table.type.index));
            item.setData(cursor.getString(table.data.index));
            item.setVer(cursor.getInt(table.version.index));
            item.setChannel(cursor.getInt(table.channel.index));
            item.setCmd(cursor.getInt(table.command.index));
            item.setMemA(cursor.getString(table.memberA.index));
            item.setMemB(cursor.getString(table.memberB.index));
            item.setTnid(cursor.getInt(table.transactionId.index));
            item.setSlot(cursor.getInt(table.state.index));
            return item;
        }
    }

    /**
     * getInsertSql is the hook that executeBatch asks for its SQL; here it supplies the table's
     * insert statement.
     */
    private static class CommandInsertBinder<T extends PacketInfo> extends StatementBinder<T> {

        @Override
        public String getInsertSql() {
            return table.getInsertSql();
        }

        @Override
        public void bindStatement(PacketInfo info, SQLiteStatement statement) {
            // The message id is bound as a long and the other numeric fields as ints, while data
            // and both member strings go through the column's generic bind.
            table.globalId.bindLong(statement, info.getMsgId());
            table.data.bind(statement, info.getData());
            table.type.bindInt(statement, info.getDtp());
            table.version.bindInt(statement, info.getVer());
            table.channel.bindInt(statement, info.getChannel());
            table.command.bindInt(statement, info.getCmd());
            table.memberA.bind(statement, info.getMemA());
            table.memberB.bind(statement, info.getMemB());
            table.transactionId.bindInt(statement, info.getTnid());
            table.state.bindInt(statement, info.getSlot());
        }

        @Override
        public void onRowInserted(PacketInfo item, int dbuid) {
            // Stores the database-generated row id on the item, which lets a later updateAll
            // target this same row.
            item.setId(dbuid);
        }
    }

    private static class CommandUpdateBinder<T extends PacketInfo> extends StatementBinder<T> {

        @Override
        public String getInsertSql() {
            // Returns the update statement through the same hook that executeBatch calls, so
            // updates run on the batch machinery built for inserts.
            return table.getUpdateSql();
        }

        @Override
        public void bindStatement(PacketInfo info, SQLiteStatement statement) {
            // Binds the same ten columns in the same way as the insert binder; both must stay in
            // step with the table's SQL.
            table.globalId.bindLong(statement, info.getMsgId());
            table.data.bind(statement, info.getData());
            table.type.bindInt(statement, info.getDtp());
            table.version.bindInt(statement, info.getVer());
            table.channel.bindInt(statement, info.getChannel());
            table.command.bindInt(statement, info.getCmd());
            table.memberA.bind(statement, info.getMemA());
            table.memberB.bind(statement, info.getMemB());
            table.transactionId.bindInt(statement, info.getTnid());
            table.state.bindInt(statement, info.getSlot());
            // the row id is the last bound parameter of the update statement
            statement.bindLong(table.getColumnCount(), info.getId());
        }
    }
}
