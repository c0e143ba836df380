/*
 * Keeps history records for the signed-in uid, each holding a file path, size, operation time and
 * type, and reads them back per type. updateHistoryRecord adds a row. getHistoryRecords rebuilds
 * HistoryRecord objects for one type, newest operation time first. deleteHistoryRecord removes the
 * rows for one path and clearHistoryRecord removes all rows of the uid. Every helper method scopes
 * its rows by User.getUid(mContext).
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.teleal.cling.model.HistoryRecord;

public class SQLWiFiHistoryTable extends SQLTable {
	private final static String TABLE_NAME = "wifi_history_table";

	private static final class Holder {
		public static SQLWiFiHistoryTable INSTANCE = null;
	}

	/**
	 * Creates the shared instance on the first call, under the class lock.
	 */
	public static synchronized SQLWiFiHistoryTable getInstance(Context context) {
		if (Holder.INSTANCE == null)
			Holder.INSTANCE = new SQLWiFiHistoryTable(context);
		return Holder.INSTANCE;
	}

	public SQLWiFiHistoryTable(Context context) {
		super(context);
	}

	public static final class Columns {
		public static final String WIFI_HISTORY_UID = "uid";
		public static final String WIFI_HISTORY_FILE_PATH = "path";
		public static final String WIFI_HISTORY_TYPE = "type";
		public static final String WIFI_HISTORY_FILE_SIZE = "size";
		public static final String WIFI_HISTORY_OPER_TIME = "oper_time";
	}

	@Override
	public String getName() {
		return SQLWiFiHistoryTable.TABLE_NAME;
	}

	@Override
	protected String getUniqueIndex() {
		return null;
	}

	@Override
	protected Map<String, String> getColumnMapping() {
		// Every column except _id is TEXT, so a numeric operType is stored as text. This is why
		// getHistoryRecords binds its type as a string.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(Columns.WIFI_HISTORY_UID, "TEXT");
		map.put(Columns.WIFI_HISTORY_FILE_PATH, "TEXT");
		map.put(Columns.WIFI_HISTORY_TYPE, "TEXT");
		map.put(Columns.WIFI_HISTORY_FILE_SIZE, "TEXT");
		map.put(Columns.WIFI_HISTORY_OPER_TIME, "TEXT");
		return map;
	}

	@Override
	protected String[] getColumnArray() {
		return new String[] { "_id", Columns.WIFI_HISTORY_UID,
				Columns.WIFI_HISTORY_FILE_PATH, Columns.WIFI_HISTORY_TYPE,
				Columns.WIFI_HISTORY_FILE_SIZE, Columns.WIFI_HISTORY_OPER_TIME };
	}

	@Override
	public void onUpgrade(SQLiteDatabase ld, int oldVersion, int newVersion) {
	}

	@Override
	public String getIndexName() {
		return null;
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

	@Override
	public int update(ContentValues values, String strWhere, String[] whereArgs) {
		return super.update(values, strWhere, whereArgs);
	}

	@Override
	public int delete(String strWhere, String[] whereArgs) {
		return super.delete(strWhere, whereArgs);
	}

	@Override
	public long insert(ContentValues values) {
		return super.insert(values);
	}

	public boolean updateHistoryRecord(HistoryRecord entry) {
		// Each call inserts a new row. Recording a path that is already listed adds a second row
		// and leaves the first unchanged. The result is false only when insert returns -1.
		ContentValues values = new ContentValues();
		values.put(Columns.WIFI_HISTORY_FILE_PATH, entry.filePath);
		values.put(Columns.WIFI_HISTORY_FILE_SIZE, entry.fileSize);

		values.put(Columns.WIFI_HISTORY_OPER_TIME, entry.operTime);
		values.put(Columns.WIFI_HISTORY_TYPE, entry.operType);
		values.put(Columns.WIFI_HISTORY_UID, User.getUid(mContext));
		return insert(values) != -1;
	}
	
	public void clearHistoryRecord(){
		String strWhere = Columns.WIFI_HISTORY_UID + " =? ";
		String[] whereArgs   = {User.getUid(mContext)};
		delete(strWhere,whereArgs);
	}

	public ArrayList<HistoryRecord> getHistoryRecords(Context ctx, int optype) {
		String strWhere = Columns.WIFI_HISTORY_UID + " =? AND "
				+ Columns.WIFI_HISTORY_TYPE + " =? ";
		// The type is bound as text, so optype 2 becomes "2" and matches what the TEXT column
		// holds.
		String[] whereArgs = { User.getUid(mContext), optype + "" };
		// Because oper_time is TEXT, the newest-first order comes from comparing strings.
		String strOrderBy = Columns.WIFI_HISTORY_OPER_TIME + " DESC ";
		HistoryRecord entry = null;
		ArrayList<HistoryRecord> list=new ArrayList<HistoryRecord>();
		Cursor c = null;
		// Exceptions are caught and printed, so a failure part way through returns the records
		// read so far. A null cursor fails on moveToNext and yields an empty list.
		try {
			c = query(strWhere, whereArgs, strOrderBy);
			while (c.moveToNext()) {
				entry = new HistoryRecord();
				String fileName = c.getString(c
						.getColumnIndex(Columns.WIFI_HISTORY_FILE_PATH));
				String fileSize = c.getString(c
						.getColumnIndex(Columns.WIFI_HISTORY_FILE_SIZE));
				String operTime = c.getString(c
						.getColumnIndex(Columns.WIFI_HISTORY_OPER_TIME));
				entry.filePath = fileName;
				entry.fileSize = fileSize;
				entry.operTime = operTime;
				// The type is not read from the row, because the where clause already guarantees
				// it equals optype.
				entry.operType = optype;
				list.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}
	
	public void deleteHistoryRecord(String filePath){
		// Every row of this uid with the given path is removed, which can be several rows since
		// updateHistoryRecord never merges.
		String strWhere = Columns.WIFI_HISTORY_UID + " =? AND "
				+ Columns.WIFI_HISTORY_FILE_PATH + " =? ";
		String[] whereArgs = { User.getUid(mContext), filePath };
		delete(strWhere, whereArgs);
	}
}
