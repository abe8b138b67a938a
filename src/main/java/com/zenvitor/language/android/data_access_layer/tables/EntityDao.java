/*
 * Base for DAOs whose tables live in per-product databases selected by an integer id. getStatement
 * returns an open database for an id, opening it on first request with an ItemDatabaseManager
 * built from the product that ProductsDao loads. queryEntities and queryMappedWith run a raw query
 * on that database and build one object per row through the subclass's buildEntity or a supplied
 * RowMapper. Both close the cursor in every case, and on any exception they log it and return an
 * empty list. loadMapByParentId uses a private positional mapper to index lightweight entries by
 * title.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.SqlUtils;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.ItemDatabaseManager;
import com.zenvitor.language.android.entities.products.PackProduct;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.words.WordData;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class EntityDao<T extends WordEntry> extends BaseCursorDao {

    /**
     * Stateless and shared by all instances; it reads columns by position, matching the
     * four-column select in loadMapByParentId.
     */
    private static final ItemMapper mapper = new ItemMapper();
    /**
     * Kept for the ProductsDao lookups that resolve an id to its product.
     */
    private final ProfileContext profile;

    protected EntityDao(ProfileContext profile) {
        super(profile.getDatabaseProvider());
        this.profile = profile;
    }

    //region Databases
    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        int id = getTableId();
        // ProductsDao runs against the same profile, so product data must be readable before any
        // item database can be opened.
        PackProduct product = new ProductsDao(profile).loadById(id);
        // The manager is keyed by the loaded product's ProductId (its title), the folder the
        // installation unpacked it to (InstallationItem.getContentId), not by the id passed in.
        return new ItemDatabaseManager(provider, product.getTitle());
    }

    @Override
    protected int getTableId() {
        return 0;
    }

    /**
     * Resolves the product for _id and builds a manager for it; only getStatement calls this, and
     * only when it finds no open database for that id.
     */
    private DatabaseManager createHelperFor(int _id, DatabaseProvider provider) {
        ProductsDao dao = new ProductsDao(profile);
        PackProduct product = dao.loadById(_id);
        return new ItemDatabaseManager(provider, product.getTitle());
    }

    // opens the database on first use
    protected com.zenvitor.android.common.database.DatabaseProvider getStatement(int _id) {
        DatabaseProvider provider = getProvider();
        // A null result means no database is open yet for this id, which triggers the product
        // lookup and the open below.
        com.zenvitor.android.common.database.DatabaseProvider statement = provider.getDatabase(_id);
        return statement == null
                ? provider.openDatabase(_id, createHelperFor(_id, provider))
                : statement;
    }
    //endregion

    //region Selectors
    public Map<String, WordEntry> loadMapByParentId(int _id, int parentId) {
        // The column order here fixes the positions ItemMapper reads: _id, parent_id, sort_key,
        // name.
        String query = String.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=?",
                "_id",
                "parent_id",
                "sort_key",
                "name",
                getTable().getTableName(),
                "parent_id");
        // Keys ignore case, so two rows whose titles differ only in case collapse into one entry,
        // with the later row replacing the earlier one.
        Map<String, WordEntry> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Cursor c = null;
        try {
            c = rawQuery(query, new String[]{String.valueOf(parentId)}, getStatement(_id));
            while (c.moveToNext()) {
                WordEntry entry = mapper.mapItem(c, null);
                result.put(entry.getTitle(), entry);
            }
        } catch (Exception ignored) {
            AppLogger.logThrowable(ignored);
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }
    //endregion

    //region Collections
    protected List<T> queryEntities(String query, String[] queryArgments, int _id) {
        Cursor c = null;
        T e = null;
        List<T> list;
        try {
            com.zenvitor.android.common.database.DatabaseProvider statement = getStatement(_id);
            c = SqlUtils.rawQuery(query, queryArgments, statement);
            // Sizes the list to the cursor's row count up front.
            list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // The location comes from the same database that ran the query, so every entity
                // records where it was loaded from.
                DatabaseLocation location = statement.getLocation();
                e = buildEntity(c, location);
                list.add(e);
            }
        } catch (Exception ignored) {
            AppLogger.logThrowable(ignored);
            // An error replaces any partly filled list with an empty one, unlike
            // loadMapByParentId.
            list = new ArrayList<>();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    protected <V extends T> List<V> queryMapped(String query, int _id, RowMapper<V> mapper) {
        // Convenience form for queries that have no placeholders.
        return queryMappedWith(query, null, _id, mapper);
    }

    protected <V extends T> List<V> queryMappedWith(String query, String[] args, int _id, RowMapper<V> mapper) {
        Cursor c = null;
        List<V> list;
        try {
            com.zenvitor.android.common.database.DatabaseProvider statement = getStatement(_id);
            c = SqlUtils.rawQuery(query, args, statement);
            list = new ArrayList<>(c.getCount());
            V e = null;
            while (c.moveToNext()) {
                DatabaseLocation location = statement.getLocation();
                e = mapper.fromCursor(c, location);
                list.add(e);
            }
        } catch (Exception ignored) {
            AppLogger.logThrowable(ignored);
            list = new ArrayList<>();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }
    //endregion

    protected T buildEntity(Cursor c, DatabaseLocation location) {
        // Subclasses override this to build their entity; left as it is, queryEntities would add
        // one null per row.
        return null;
    }

    private static class ItemMapper implements RowMapper {
        public WordEntry mapItem(Cursor c, DatabaseLocation location) {
            // Arguments are passed in the select's column order, with null as the last one.
            return new WordData(
                    c.getInt(0),
                    c.getInt(1),
                    c.getInt(2),
                    c.getString(3),
                    null);
        }

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return mapItem(cursor, location);
        }
    }

    public enum SortOrder {
        NONE,
        BY_SORT_KEY,
        BY_NAME,
        BY_PARENT_ID_and_SORT_KEY
    }
}
