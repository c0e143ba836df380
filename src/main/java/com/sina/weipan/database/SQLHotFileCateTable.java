/*
 * Stores hot-file categories as rows of id, name, parent id and display order, and converts them
 * to and from HotFileCategory objects. Callers share one instance obtained through getInstance.
 * clearHotFileCates deletes all categories under one parent, and insertHotFileCate adds a single
 * row. selectHotFileCate reads rows back, filtered by parent id, by category id, by both or by
 * neither. The schema comes from getColumnMapping and getColumnArray, and the plain overrides pass
 * every query and write on to SQLTable unchanged.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.HotFileCategory;
import com.ixsalix.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLHotFileCateTable extends SQLTable {

	private static final String TAG = SQLHotFileCateTable.class
			.getSimpleName();
	private static final String TABLE_NAME = "hot_file_cate_table";

	public static final class Columns {

		public static final String HOT_FILE_CATE_ID = "id";
		public static final String HOT_FILE_CATE_NAME = "name";
		public static final String HOT_FILE_CATE_PID = "pid";
		public static final String HOT_FILE_CATE_DISPLAY_ORDER = "display_order";
	}

	public SQLHotFileCateTable(Context context) {
		super(context);
	}

	private static final class Holder {
		public static SQLHotFileCateTable INSTANCE = null;
	}

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls receive the
	 * same object; the Context from the first call is kept and later ones are ignored.
	 */
	public static synchronized SQLHotFileCateTable getInstance(Context context) {
		if (Holder.INSTANCE == null) {
			Holder.INSTANCE = new SQLHotFileCateTable(context);
		}
		
		return Holder.INSTANCE;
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

		// LinkedHashMap keeps the columns in insertion order, with id first.
		Map<String, String> columnMap = new LinkedHashMap<String, String>();

		columnMap.put(Columns.HOT_FILE_CATE_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columnMap.put(Columns.HOT_FILE_CATE_NAME, "TEXT");
		columnMap.put(Columns.HOT_FILE_CATE_PID, "INTEGER");
		columnMap.put(Columns.HOT_FILE_CATE_DISPLAY_ORDER, "INTEGER");

		return columnMap;
	}

	@Override
	protected String[] getColumnArray() {

		return new String[] { Columns.HOT_FILE_CATE_ID,
				Columns.HOT_FILE_CATE_NAME, Columns.HOT_FILE_CATE_PID,
				Columns.HOT_FILE_CATE_DISPLAY_ORDER };
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Databases older than version 29 lose this table and all its rows; from version 29 on, an
		// upgrade leaves the table untouched.
		if (oldVersion < 29) {

			final String hot_file_cate_sql = "DROP TABLE IF EXISTS " + getName(); 

			db.execSQL(hot_file_cate_sql);

		}

	}

	@Override
	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder) {
		return super.query(selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder, String limit) {
		return super.query(selection, selectionArgs, sortOrder, limit);
	}

	@Override
	public long replace(ContentValues values) {
		return super.replace(values);
	}

	@Override
	public int delete(String where, String[] whereArgs) {
		return super.delete(where, whereArgs);
	}

	@Override
	public long insert(ContentValues values) {
		return super.insert(values);
	}

	@Override
	public int update(ContentValues values, String where, String[] whereArgs) {
		return super.update(values, where, whereArgs);
	}
	
	/**
	 * 根据父分类id清除数据
	 */
	public void clearHotFileCates(int pid){
		
		// Removes every category whose parent id equals pid; the logged count is 0 when nothing
		// matched.
		String whereClause = Columns.HOT_FILE_CATE_PID + " =? ";
		String[] whereArgs = new String[] { String.valueOf(pid) };
		int rows = delete(whereClause, whereArgs);
		Logger.d(TAG, "clear cates rows: " + rows);
		
	}
	
	/**
	 * 插入一条数据
	 * @param cate
	 * @return true, 插入成功
	 */
	public boolean insertHotFileCate(HotFileCategory cate){
		
		ContentValues values = new ContentValues();
        // The id is written explicitly instead of being left to AUTOINCREMENT, so categories keep
        // the ids they are given; an id already in the table conflicts with the primary key.
        values.put(Columns.HOT_FILE_CATE_ID, cate.id);
        values.put(Columns.HOT_FILE_CATE_NAME, cate.name);
        values.put(Columns.HOT_FILE_CATE_PID, cate.pid);
        values.put(Columns.HOT_FILE_CATE_DISPLAY_ORDER, cate.displayOrder);
        
		// Success is judged only by insert not returning -1.
		return insert(values) != -1;
		
	}
	
	/**
	 * 按父分类id或分类id查询分类；两者都为null时查询全部
	 * @param pid
	 * @param id
	 * @return 分类列表
	 */
	public List<HotFileCategory> selectHotFileCate(String pid, String id) {
		List<HotFileCategory> cates = new ArrayList<HotFileCategory>();
		// Each non-null argument adds one equality test. For example, pid "3" with id null yields
		// "pid = ?" bound to {"3"}, while two nulls leave the selection null so that every row is
		// read.
		String whereClause = null;
		String[] whereArgs = null;
		if (pid == null && id == null) {
			whereClause = null;
			whereArgs = null;
		} else if (pid == null && id != null) {
			whereClause = Columns.HOT_FILE_CATE_ID + " = ?";
			whereArgs = new String[] { id };
		} else if (pid != null && id == null) {
			whereClause = Columns.HOT_FILE_CATE_PID + " = ?";
			whereArgs = new String[] { pid };
		} else {
			whereClause = Columns.HOT_FILE_CATE_PID + " = ? AND "
					+ Columns.HOT_FILE_CATE_ID + " = ?";
			whereArgs = new String[] { pid, id };
		}
		// No sort order is requested here, so display_order does not decide the order of the list.
		Cursor cursor = query(whereClause, whereArgs, null);
		while (cursor.moveToNext()) {
			HotFileCategory cate = new HotFileCategory();
			// The integer id is turned back into a string, so a stored 12 comes back as "12", the
			// same string form that insertHotFileCate writes.
			cate.id = String.valueOf(cursor.getInt(cursor
					.getColumnIndex(Columns.HOT_FILE_CATE_ID)));
			cate.name = cursor.getString(cursor
					.getColumnIndex(Columns.HOT_FILE_CATE_NAME));
			cate.pid = cursor.getInt(cursor
					.getColumnIndex(Columns.HOT_FILE_CATE_PID));
			cate.displayOrder = cursor.getInt(cursor
					.getColumnIndex(Columns.HOT_FILE_CATE_DISPLAY_ORDER));
			cates.add(cate);
		}
		// When nothing matches, the returned list is empty, not null.
		cursor.close();

		return cates;
	}
	

}
