/*
 * Declares an account table with text columns for username, password and type, which the SQLTable
 * base uses for its reads and writes. No index and no unique index is declared, and the query and
 * replace overrides only delegate to the base.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLAccountTable extends SQLTable{
	private final static String TABLE_NAME = "account_table";

	public SQLAccountTable(Context context) {
		super(context);
	}
	
	/**
	 * Creates the instance on first call under the class lock; the context passed to later calls
	 * is ignored.
	 */
	public static synchronized SQLAccountTable getInstance(Context context){
		if(Holder.INSTANCE == null){
			Holder.INSTANCE = new SQLAccountTable(context);
		}
		return Holder.INSTANCE;
	}
	
	private final static class Holder {
		public static SQLAccountTable INSTANCE = null;
	}
	
	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getIndexName() {
		return null;
	}

	@Override
	protected String getUniqueIndex() {
		return null;
	}
	
	@Override
	protected Map<String, String> getColumnMapping() {
		// LinkedHashMap keeps insertion order, so the columns come out in the same order as
		// getColumnArray.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(Columns.ACCOUNT_USERNAME, "TEXT");
		map.put(Columns.ACCOUNT_PASSWORD, "TEXT");
		map.put(Columns.ACCOUNT_TYPE, "TEXT");
		return map;
	}

	@Override
	protected String[] getColumnArray() {
		return new String[] { 
				Columns.ACCOUNT_USERNAME,
				Columns.ACCOUNT_PASSWORD,
				Columns.ACCOUNT_TYPE
				};
	}

	/**
	 * Left empty, so a database upgrade leaves this table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder) {
		return super.query(selection, selectionArgs, sortOrder);
	}
	
	@Override
	public long replace(ContentValues values) {
		return super.replace(values);
	}

	public static final class Columns{
		public static final String ACCOUNT_USERNAME = "username";
		public static final String ACCOUNT_PASSWORD = "password";
		public static final String ACCOUNT_TYPE = "type";
	}
}
