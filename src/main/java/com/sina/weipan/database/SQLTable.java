/*
 * Serves as the base class for each encrypted SQLCipher table in the app. A subclass supplies its
 * name, columns, projection and optional unique index or constraint; toCreateQuery and
 * toCreateIndex turn these into DDL strings. All query, insert, replace, update, delete and
 * execSQL paths first call updateDatabase, which reopens the shared VDiskDB database if this
 * table's handle is null or closed. The Uri-taking overloads ignore the Uri, and the shorter
 * overloads pass null for it.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixsalix.log.Logger;

import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *
 * @description base table view to operate the database
 */

public abstract class SQLTable {
	protected SQLiteDatabase mDatabase;
	protected Context mContext;

	protected static class BaseColumns {
		protected static final String _ID = "_id";
	}

	public SQLTable(Context context) {
		// Each table holds its own reference to the database handle that VDiskDB provides;
		// updateDatabase replaces it when it has been closed.
		mDatabase = VDiskDB.getInstance(context).getDatabase();
		mContext = context;
	}

	public void setDB(SQLiteDatabase db) {
		// Replaces the handle used by all later calls, until updateDatabase finds it closed and
		// fetches a new one.
		mDatabase = db;
	}

	protected abstract Map<String, String> getColumnMapping();

	protected abstract String[] getColumnArray();

	public abstract String getName();

	public abstract String getIndexName();

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	protected abstract String getUniqueIndex();

	protected String getUniqueConstraint() {
		// An empty string means no table-level constraint; toCreateQuery then closes the column
		// list directly.
		return "";
	}

	public String toCreateQuery() {
		String sql = "CREATE TABLE IF NOT EXISTS " + getName() + " (";
		Map<String, String> map = getColumnMapping();
		String key;
		// Each column is appended as "name type, ", so the string always ends with ", " after the
		// loop. The mapping must hold at least one column for the trimming below to cut the right
		// characters.
		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); sql += key
				+ " " + map.get(key) + ", ")
			key = iter.next();

		if (TextUtils.isEmpty(getUniqueConstraint())) {
			// Example for setting_table: "CREATE TABLE IF NOT EXISTS setting_table (_id INTEGER
			// PRIMARY KEY AUTOINCREMENT, setting_key TEXT, setting_value TEXT, uid TEXT);". With a
			// constraint, the trailing comma is kept and separates it from the last column.
			sql = sql.substring(0, sql.length() - 2) + ");";
		} else {
			sql += getUniqueConstraint();
			sql += ");";
		}
		Logger.d("sql", sql);
		return sql;
	}

	public String toCreateIndex() {
		String sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + getIndexName()
				+ getUniqueIndex();
		Logger.d("sql", sql);
		return sql;
	}

	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder) {
		return query(null, selection, selectionArgs, sortOrder);
	}

	public Cursor query(Uri uri, String selection, String[] selectionArgs,
			String sortOrder) {
		// update database
		updateDatabase();
		// The uri argument is not used; the table name and projection always come from the
		// subclass.
		return mDatabase.query(getName(), getColumnArray(), selection,
				selectionArgs, null, null, sortOrder);
	}

	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder, String limitStr) {
		// update database
		updateDatabase();
		return mDatabase.query(getName(), getColumnArray(), selection,
				selectionArgs, null, null, sortOrder, limitStr);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		updateDatabase();
		mDatabase.execSQL(sql, bindArgs);
	}

	public void execSQL(String sql) {
		updateDatabase();
		mDatabase.execSQL(sql);
	}

	public long insert(Uri uri, ContentValues values) {
		updateDatabase();
		return mDatabase.insert(getName(), null, values);
	}

	public long insert(ContentValues values) {
		return insert(null, values);
	}

	public long replace(ContentValues values) {
		updateDatabase();
		return mDatabase.replace(getName(), null, values);
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		updateDatabase();
		return mDatabase.update(getName(), values, selection, selectionArgs);
	}

	public int update(ContentValues values, String selection,
			String[] selectionArgs) {
		return update(null, values, selection, selectionArgs);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		updateDatabase();
		return mDatabase.delete(getName(), selection, selectionArgs);
	}

	public int delete(String selection, String[] selectionArgs) {
		return delete(null, selection, selectionArgs);
	}

	public synchronized void updateDatabase() {
		// Synchronized on this table object, so two calls on the same table cannot both rebuild
		// the handle. It does nothing while the handle is open.
		if (mDatabase == null || !mDatabase.isOpen()) {
			VDiskDB.reset();
			VDiskDB databse = VDiskDB.getInstance(mContext);
			mDatabase = databse.getDatabase();
		}
	}

}
