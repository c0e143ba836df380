/*
 * Records local files tied to uploads and downloads: name, size, hashes, modified time, source, a
 * state string kept in the data column, and an opened time. Inserts and per-user lookups stamp or
 * filter by the uid that User.getUid returns at call time. The path-keyed updates and
 * deleteLocalFile match on path alone, across all users. Rows are read back through
 * cursorToLocalFileInfo. onUpgrade either drops the table or adds the opened column, depending on
 * the old schema version.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * <p>
 * 本地文件表， 主要是传输相关，需要uid字段
 * </p>
 * 
 *
 */
public class SQLLocalFileTable extends SQLTable {

    private static final String TABLE_NAME = "local_file_table";
    
	public static final class Columns {
		public static final String LOCAL_FILE_ID = "_id";
        public static final String LOCAL_FILE_PATH = "path";
        public static final String LOCAL_FILE_FILENAME = "filename";
        public static final String LOCAL_FILE_BYTES = "bytes";
        public static final String LOCAL_FILE_MD5 = "md5";
        public static final String LOCAL_FILE_SHA1 = "sha1";
        public static final String LOCAL_FILE_MODIFIED = "modified";
        public static final String LOCAL_FILE_SOURCE = "source";
        public static final String LOCAL_FILE_DATA = "data";
        public static final String LOCAL_FILE_UID = "uid";
        public static final String LOCAL_FILE_OPEN_TIME = "opened";//打开时间
	}

	public SQLLocalFileTable(Context context) {
		super(context);
	}

	private static final class Holder {
		public static SQLLocalFileTable INSTANCE = null;
	}

	public static synchronized SQLLocalFileTable getInstance(Context context) {
		if (Holder.INSTANCE == null) {
			Holder.INSTANCE = new SQLLocalFileTable(context);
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
	
	/**
	 * Declares path and uid unique as a pair, so one user cannot hold two rows for the same path,
	 * while different users may share a path.
	 */
	@Override
	protected String getUniqueConstraint() {
		return " UNIQUE (path, uid)";
	}

	@Override
	protected Map<String, String> getColumnMapping() {

		Map<String, String> columnMap = new LinkedHashMap<String, String>();
		
		// _id is the only column the database generates; every other column, bytes and modified
		// included, is stored as TEXT.
		columnMap.put(Columns.LOCAL_FILE_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columnMap.put(Columns.LOCAL_FILE_PATH, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_FILENAME, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_BYTES, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_MD5, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_SHA1, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_MODIFIED, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_SOURCE, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_DATA, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_UID, "TEXT");
		columnMap.put(Columns.LOCAL_FILE_OPEN_TIME, "TEXT");

		return columnMap;
	}

	@Override
	protected String[] getColumnArray() {

		return new String[] { Columns.LOCAL_FILE_ID, Columns.LOCAL_FILE_PATH,
				Columns.LOCAL_FILE_FILENAME, Columns.LOCAL_FILE_BYTES,
				Columns.LOCAL_FILE_MD5, Columns.LOCAL_FILE_SHA1,
				Columns.LOCAL_FILE_MODIFIED,
				Columns.LOCAL_FILE_SOURCE, Columns.LOCAL_FILE_DATA, Columns.LOCAL_FILE_UID, Columns.LOCAL_FILE_OPEN_TIME };
	}

	/**
	 * Tables from version 35 or older are dropped with all their rows, while tables from versions
	 * 36 to 41 predate the opened column and have it added. For example, an old version of 40 runs
	 * only the ALTER, 35 runs only the DROP, and 42 or later runs neither.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // 删除旧的表
        if (oldVersion <= 35) {
            final String drop_local_file_sql = "DROP TABLE IF EXISTS " + getName();
            db.execSQL(drop_local_file_sql);
        }
        
    	if (oldVersion > 35 && oldVersion < 42){
    		final String alter_local_file_sql = "ALTER TABLE " + getName() +" ADD COLUMN " + Columns.LOCAL_FILE_OPEN_TIME + " TEXT" ;
    		db.execSQL(alter_local_file_sql);
    	}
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

	// 以path作为where条件
	public void updateLocalFileOpenTime(String path, String openTime){

    	// Because only path is matched, every user's row for this path receives the new opened
    	// time; exceptions are printed and swallowed, so the caller cannot tell whether any row
    	// changed.
    	try {
    		ContentValues values = new ContentValues();
    		values.put(Columns.LOCAL_FILE_OPEN_TIME, openTime);
    		String whereClause = Columns.LOCAL_FILE_PATH+ " =? ";
    		String[] whereArgs = new String[] {path}; 
    		update(values, whereClause, whereArgs);
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 以path作为where条件
	public void updateLocalFileState(String path, String state){

    	// Writes the state into the data column, matching by path alone as updateLocalFileOpenTime
    	// does, and likewise swallows any exception.
    	try {
    		ContentValues values = new ContentValues();
    		values.put(Columns.LOCAL_FILE_DATA, state);
    		String whereClause = Columns.LOCAL_FILE_PATH+ " =? ";
    		String[] whereArgs = new String[] {path}; 
    		update(values, whereClause, whereArgs);
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一条数据
	 * 
	 * @param localFileInfo
	 * @return true, 插入成功
	 */
	public boolean insertLocalFile(LocalFileInfo localFileInfo) {

    	try {
    		ContentValues values = new ContentValues();

            // _id is left out so that AUTOINCREMENT assigns it, and opened is not set, so a newly
            // created row starts with no opened time.
            values.put(Columns.LOCAL_FILE_PATH, localFileInfo.path);
            values.put(Columns.LOCAL_FILE_FILENAME, localFileInfo.filename);
            values.put(Columns.LOCAL_FILE_BYTES, localFileInfo.bytes);
            values.put(Columns.LOCAL_FILE_MD5, localFileInfo.md5);
            values.put(Columns.LOCAL_FILE_SHA1, localFileInfo.sha1);
            values.put(Columns.LOCAL_FILE_MODIFIED, localFileInfo.modified);
            values.put(Columns.LOCAL_FILE_SOURCE, localFileInfo.source);
            values.put(Columns.LOCAL_FILE_DATA, localFileInfo.state);
            // uid comes from the signed-in user at call time and pairs with path in the unique
            // constraint.
            values.put(Columns.LOCAL_FILE_UID, User.getUid(mContext));

            // A positive row id counts as success; any exception turns into false.
            long ret = replace(values);
            return ret > 0;
		} catch (Exception e) {
			return false;
		}
	}

	// 清理当前用户指定source的列表
	public boolean cleanCurrentUserLocalFile(String source){
		    
    		// Deletes the current user's rows for one source and returns true only if at least one
    		// row was removed; deleteLocalFiles builds the same condition.
    		String whereClause = Columns.LOCAL_FILE_UID+" =? AND " + 
    		                     Columns.LOCAL_FILE_SOURCE +" =? ";
    		String[] whereArgs = new String[] {User.getUid(mContext), source};
    		int rows = delete(whereClause,whereArgs);
    		
    		return rows > 0;
	}
	
	/**
	 * 跟据source获取所有 下载/上传 的列表
	 * @param source
	 * @return
	 */
	public List<LocalFileInfo> getLocalFiles(String source) {
		List<LocalFileInfo> entries = new ArrayList<LocalFileInfo>();

		// Only the current user's rows for this source are returned, newest insert first through
		// _id DESC; the list is empty when none match.
		String whereClause = Columns.LOCAL_FILE_SOURCE
				+ " = ? AND " + Columns.LOCAL_FILE_UID + " = ?";
		String[] whereArgs = new String[] { source, User.getUid(mContext)  };
		String orderBy = Columns.LOCAL_FILE_ID + " DESC ";
		Cursor cursor = query(whereClause, whereArgs, orderBy);
		while (cursor.moveToNext()) {
			LocalFileInfo localFileInfo = cursorToLocalFileInfo(cursor);
			entries.add(localFileInfo);
		}
		cursor.close();
		return entries;
	}
	/**
	 * 跟据filename、source及md5或sha1获取 下载/上传 的item
	 * @param filename
	 * @param source
	 * @param md5
	 * @param sha1
	 * @return
	 */
	public LocalFileInfo getLocalFile(String filename, String source, String md5, String sha1) {
		LocalFileInfo localFileInfo = null;

		String whereClause = Columns.LOCAL_FILE_FILENAME
				+ " = ? AND " + Columns.LOCAL_FILE_SOURCE 
				+ " = ? AND (" + Columns.LOCAL_FILE_MD5 + " = ? OR "
				+ Columns.LOCAL_FILE_SHA1 + " = ?"
				+ ") AND "
				+ Columns.LOCAL_FILE_UID + " = ? ";
		// Null hashes are bound as empty strings, so the argument array holds no nulls. For
		// example, with md5 null and sha1 given, a row must match on sha1 unless its stored md5 is
		// itself an empty string.
		String[] whereArgs = new String[] { filename, source, null != md5 ? md5 : "", null != sha1 ? sha1 : "", User.getUid(mContext) };
		Cursor cursor = query(whereClause, whereArgs, null);
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				// Only the first matching row is used; null is returned when nothing matches.
				if (cursor.moveToNext()) {
					localFileInfo = cursorToLocalFileInfo(cursor);
				}
			}
			cursor.close();
		}
		return localFileInfo;
	}

	private LocalFileInfo cursorToLocalFileInfo(Cursor cursor) {
		LocalFileInfo localFileInfo = new LocalFileInfo();

		// getColumnIndexOrThrow makes a cursor that lacks any of these columns fail with
		// IllegalArgumentException instead of reading a bad index.
		localFileInfo._id = cursor.getInt(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_ID));
		localFileInfo.path = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_PATH));
		localFileInfo.bytes = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_BYTES));
		localFileInfo.filename = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_FILENAME));
		localFileInfo.md5 = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_MD5));
		localFileInfo.sha1 = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_SHA1));
		localFileInfo.modified = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_MODIFIED));
		localFileInfo.source = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_SOURCE));
		localFileInfo.state = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.LOCAL_FILE_DATA));
		// A null state is turned into an empty string so callers can compare it without a null
		// check; openTime stays null when it was never set.
		if (null == localFileInfo.state) {
			localFileInfo.state = "";
		}
		localFileInfo.openTime= cursor.getString(cursor
			.getColumnIndexOrThrow(Columns.LOCAL_FILE_OPEN_TIME));
		
		return localFileInfo;
	}
	
	/**
	 * 根据path删除一条数据
	 * @param localPath
	 * @return
	 */
	public boolean deleteLocalFile(String localPath) {
		
		// Matches on path alone, so the rows for this path are removed for every user, not just
		// the current one.
		String whereClause = Columns.LOCAL_FILE_PATH + " =? ";
		String[] whereArgs = new String[] {localPath};
		int rows = delete(whereClause, whereArgs);
		return rows > 0;
	}
	
	/**
	 * 根据source删除当前用户的数据
	 * @param source
	 * @return
	 */
	public boolean deleteLocalFiles(String source) {
		
		String whereClause = Columns.LOCAL_FILE_SOURCE + " = ? AND " + Columns.LOCAL_FILE_UID + " = ?";
		String[] whereArgs = new String[] {source, User.getUid(mContext)};
		int rows = delete(whereClause, whereArgs);
		return rows > 0;
	}
	/**
	 * 是否存在
	 * 
	 * @param filename
	 * @param md5
	 * @param sha1
	 * @return
	 */
	public boolean existsLocalFile(String filename, String md5, String sha1) {
		
		// Unlike getLocalFile, this test ignores source, so a match under any source counts; null
		// hashes are bound as empty strings in the same way.
		String whereClause = Columns.LOCAL_FILE_FILENAME
				+ " = ? AND (" + Columns.LOCAL_FILE_MD5 + " = ? OR "
				+ Columns.LOCAL_FILE_SHA1 + " = ?" 
				+ ") AND "
				+ Columns.LOCAL_FILE_UID + " = ?";
		String[] whereArgs = new String[] {filename, null != md5 ? md5 : "", null != sha1 ? sha1 : "", User.getUid(mContext)};
		Cursor cursor = query(whereClause, whereArgs, null);

		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}
}
