/*
 * Stores and reads pack products in the TProducts table and fetches product listings from the
 * server. Each DAO builds its own ProductEntity and passes it to both the row mapper and the batch
 * binder, so both agree on column positions. Reads map rows to PackProduct through
 * ProductRowMapper. fetchRemote sends a ProductTypeRequest for the profile's language and device
 * and returns an empty list when the request fails. Single-item save and update wrap the item in a
 * one-element list and delegate to the list versions.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.language.android.data_access_layer.schema.ProductEntity;
import com.zenvitor.language.android.entities.products.PackProduct;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.rest.request.product.ProductTypeRequest;
import com.zenvitor.language.android.rest.response.products.ProfileListResponse;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.ArrayList;
import java.util.List;

public class ProductsDao extends SimpleDao {
	/**
	 * An instance field, so each DAO and its mapper share one table object.
	 */
	private final ProductEntity table = ProductEntity.create("TProducts", "tprod");
	private final ProfileContext profile;
	private final ProductRowMapper rowMapper;

	public ProductsDao(ProfileContext profile) {
		super(profile.getDatabaseProvider());
		this.profile = profile;
		this.rowMapper = new ProductRowMapper(table);
	}

	private ProfileContext getProfile() {
		return profile;
	}

	@Override
	protected TableBase getTable() {
		return table;
	}

	public PackProduct loadById(int id) {
		// The int id is written straight into the SQL text. Being a number, it needs no quoting.
		String sql = String.format("SELECT %s FROM %s WHERE %s=%s LIMIT 1",
				table.getColumnList(), table.getTableName(), table.idColumn, String.valueOf(id));
		// The last argument, null, is the fallback passed to queryFirst.
		return (PackProduct) queryFirst(sql, rowMapper, null);
	}

	public PackProduct loadByKey(String key) {
		String sql = String.format("SELECT %s FROM %s WHERE %s=? LIMIT 1",
				table.getColumnList(), table.getTableName(), table.productId);
		return (PackProduct) queryFirst(sql, new String[]{ key }, rowMapper, null);
	}

	public List<PackProduct> loadAll() {
		// The largest products by size come first.
		String selectSql = String.format("SELECT %s FROM %s ORDER BY %s DESC",
				table.getColumnList(),
				table.getTableName(),
				table.size
		);
		return queryList(selectSql, rowMapper);
	}

	public List<ContentItem> fetchRemote(int productTypeId) {
		List<ContentItem> items;
		try {
			ProfileContext profile = getProfile();
			ProductTypeRequest request = new ProductTypeRequest(ServerRegistry.getProfileSettings(),
					profile.getAppContext());
			request.setLanguage(LanguageHelper.resolveLanguage(profile));
			request.setDevice(AppInfo.DeviceInfo.instance);
			request.setProductType(productTypeId);

			ProfileListResponse wr = (ProfileListResponse) request.execute();
			// A null response or an unsuccessful one both give an empty list.
			if (wr != null && wr.isSuccessful()) {
				items = wr.getProfiles();
			} else {
				items = new ArrayList<ContentItem>();
			}
		} catch (Exception e) {
			items = new ArrayList<ContentItem>();
			AppLogger.logThrowable(e);
		}

		return items;
	}

	public void save(ContentItem item) throws DBaseException {
		List<ContentItem> items = new ArrayList<ContentItem>(1);
		items.add(item);
		save(items);
	}

	/**
	 * The whole list is passed to the inherited deleteAll.
	 */
	public void save(List<ContentItem> items) throws DBaseException {
		deleteAll(items);
	}

	public void update(ContentItem item) throws DBaseException {
		List<ContentItem> items = new ArrayList<ContentItem>(1);
		items.add(item);
		update(items);
	}

	public void update(List<ContentItem> items) throws DBaseException {
		// Runs the table's insert statement once per item. Each item's version is then set to its
		// new row id.
		executeBatch(items, new ProductInsertBinder<ContentItem>(table));
	}

	private static class ProductInsertBinder<T extends ContentItem> extends StatementBinder<T> {
		private final ProductEntity table;

		public ProductInsertBinder(ProductEntity table) {
			this.table = table;
		}

		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		@Override
		public void bindStatement(T obj, SQLiteStatement stmt) {
			// Ten positions are bound in a fixed order that must match the column order of the
			// table's insert SQL. Every String getter must return non-null, since bindString
			// rejects null.
			stmt.bindString(1, obj.getTitle());
			stmt.bindString(2, obj.getSubtitle());
			stmt.bindString(3, obj.getDescription());
			stmt.bindString(4, obj.getAudioTag());
			stmt.bindString(5, obj.getContent());
			stmt.bindLong(6, obj.getCount());
			stmt.bindLong(7, obj.getLevel());
			stmt.bindLong(8, obj.getFlags());
			stmt.bindLong(9, obj.getTimestamp());
			stmt.bindString(10, obj.getPath());
		}

		@Override
		public void onRowInserted(T entry, int id) {
			// The generated row id is stored as the item's version.
			entry.setVersion(id);
		}
	}

	private static class ProductRowMapper implements RowMapper {
		private final ProductEntity table;

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return readProduct(cursor, location);
		}

		public ProductRowMapper(ProductEntity table) {
			this.table = table;
		}

		/**
		 * Reads the data of the row
		 */
		public PackProduct readProduct(final Cursor cursor, DatabaseLocation location) {
			final PackProduct product = new PackProduct();
			// The row id becomes the product's version, and the version column becomes version2.
			product.setVersion(cursor.getInt(table.idColumn.index));
			product.setProductId(cursor.getString(table.productId.index));
			product.setTitle(cursor.getString(table.title.index));
			product.setDescription(cursor.getString(table.description.index));
			product.setIconUrl(cursor.getString(table.image.index));
			product.setFileUrl(cursor.getString(table.location.index));
			product.setVersion2(cursor.getInt(table.version.index));
			product.setState(cursor.getInt(table.state.index));
			product.setType(cursor.getInt(table.type.index));
			product.setSize(cursor.getInt(table.size.index));
			product.setData(cursor.getString(table.data.index));
			return product;
		}
	}
}
