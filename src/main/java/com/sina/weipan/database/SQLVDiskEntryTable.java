/*
 * Caches remote entries for the signed-in uid. Each row holds an entry's path, its parent path and
 * the whole entry serialized into a blob. Entries are written one at a time or in a single
 * transaction. They are read back either as the children of a parent path or by exact path, and
 * they can be deleted or moved. A directory move also rewrites the path prefix of every row
 * beneath it. Reads deserialize the blob and then overwrite the entry's path with the row's path
 * column, which is why the prefix rewrite only needs to fix that column.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.User;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLVDiskEntryTable extends SQLTable {

	private final static String  TABLE_NAME = "vdisk_entry_table";
	private static final String TAG = SQLVDiskEntryTable.class.getSimpleName();

	private static final class Holder 
	{   
		public static SQLVDiskEntryTable INSTANCE = null; 
	}

	/**
	 * Gives the same lazily created shared instance as the other tables, built under the class
	 * lock.
	 */
	public static synchronized SQLVDiskEntryTable getInstance(Context context)
	{
		if(Holder.INSTANCE == null)	
			Holder.INSTANCE = new SQLVDiskEntryTable(context);
		return Holder.INSTANCE;
	}

	public SQLVDiskEntryTable(Context context) {
		super(context);
	}

	public static final class Columns {
		public static final String VDISK_ENTRY_ID          	= "_id";
		public static final String VDISK_ENTRY_PATH        	= "path";
		public static final String VDISK_ENTRY_PARENT_PATH   	= "parent_path";
		public static final String VDISK_ENTRY_DATA        	= "data";
		public static final String VDISK_ENTRY_UID        	= "uid";
	}

	@Override
	public void onUpgrade(SQLiteDatabase ld, int oldVersion, int newVersion) {
		// Databases at version 35 or earlier lose this table and all cached entries; this method
		// does not recreate it.
		if(oldVersion <= 35) {
			String sDropSql = "DROP TABLE IF EXISTS " + getName();
			ld.execSQL(sDropSql);
		}
	}

	@Override
	public String getName() {
		return SQLVDiskEntryTable.TABLE_NAME;
	}

	@Override
	protected String getUniqueIndex() 
	{
		return null;
	}

	@Override
	protected String getUniqueConstraint()
	{
		// The table-level clause makes each path unique within one uid.
		return " UNIQUE("+Columns.VDISK_ENTRY_PATH +" , "+Columns.VDISK_ENTRY_UID+") ";
	}

	@Override
	protected Map<String, String> getColumnMapping() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(Columns.VDISK_ENTRY_ID,         "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(Columns.VDISK_ENTRY_PATH,    "TEXT");
		map.put(Columns.VDISK_ENTRY_PARENT_PATH, "TEXT");
		map.put(Columns.VDISK_ENTRY_DATA,   "BLOB");
		map.put(Columns.VDISK_ENTRY_UID, 	  "TEXT");
		return map;
	}

	@Override
	protected String[] getColumnArray() {
		return new String[]{
				Columns.VDISK_ENTRY_ID,
				Columns.VDISK_ENTRY_PATH,
				Columns.VDISK_ENTRY_PARENT_PATH,
				Columns.VDISK_ENTRY_DATA,
				Columns.VDISK_ENTRY_UID
		};
	}

	@Override
	public String getIndexName() {
		return null;
	}

	@Override
	public Cursor query(String selection, String[] selectionArgs, String sortOrder) {
		return super.query(selection, selectionArgs, sortOrder);
	}

	@Override
	public long replace(ContentValues values) {
		return super.replace(values);
	}

	@Override
	public int delete(String strWhere, String[] whereArgs) {
		return super.delete(strWhere, whereArgs);
	}

	@Override
	public int update(ContentValues values,String strWhere, String[] whereArgs) {
		return super.update(values, strWhere, whereArgs);
	}

	@Override
	public void execSQL(String sql) {
		super.execSQL(sql);
	}

	public boolean clearVdiskEntry() {

		final String strWhere = Columns.VDISK_ENTRY_UID + " = ? ";
		final String[] strWhereArgs = new String[1];
		strWhereArgs[0] = User.getUid(mContext);

		return delete(strWhere, strWhereArgs) > 0;
	}

	/**
	 * 
	 * return   true: success false: failed
	 */
	private boolean insertVdiskEntryNoCatch(VDiskAPI.VDiskEntry entry) throws IOException {
		ContentValues values = new ContentValues();
		values.put(Columns.VDISK_ENTRY_PATH,   entry.path);
		// The parent column is stored after Utils.removePathLastSlice. selectVdiskEntryContents
		// compares it with its argument unchanged, so callers must pass a parent in that same
		// form.
		values.put(Columns.VDISK_ENTRY_PARENT_PATH,   Utils.removePathLastSlice(entry.parentPath()) );
		// A serialization IOException propagates from here, which is what lets
		// batchInsertVdiskEntry abandon its transaction.
		values.put(Columns.VDISK_ENTRY_DATA, Utils.serialize(entry));
		values.put(Columns.VDISK_ENTRY_UID, User.getUid(mContext));
		return replace(values) > 0;
	}

	/**
	 * 
	 * return   true: success false: failed
	 */
	public boolean insertVdiskEntry(VDiskAPI.VDiskEntry entry) {
		try {
			// Any exception, including a serialization failure, shows up only as false.
			return insertVdiskEntryNoCatch(entry);
		} catch (Exception e) {
		}
		return false;
	}

	public boolean batchInsertVdiskEntry(List<VDiskAPI.VDiskEntry> contents) {
		// All entries go in one transaction. If any entry throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back the whole batch, so the method returns false. A
		// false result from replace for a single entry does not stop the loop. An empty list
		// commits nothing and returns true; a null list fails inside the try and returns false.
		mDatabase.beginTransaction();
		boolean ret = false;
		try {
			for(VDiskAPI.VDiskEntry entry : contents){
				Logger.d(TAG, "batch insert entry path==>" + entry.path);
				insertVdiskEntryNoCatch(entry);
			}
			mDatabase.setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {
		} finally{
			mDatabase.endTransaction();
		}
		return ret;
	}

	public List<VDiskAPI.VDiskEntry> selectVdiskEntryContents(String path) 
			throws IllegalArgumentException,  IOException, ClassNotFoundException {
		List<VDiskAPI.VDiskEntry> entryList = new ArrayList<VDiskAPI.VDiskEntry>();
		// No match gives an empty list. A blob that fails to deserialize throws out of the method,
		// and the finally block still closes the cursor.
		String strWhere = Columns.VDISK_ENTRY_PARENT_PATH + " = ? AND "+Columns.VDISK_ENTRY_UID + " = ? ";
		String[] strWhereArgs = new String[2];
		strWhereArgs[0] = path;
		strWhereArgs[1] = User.getUid(mContext);

		Cursor cursor = query(strWhere, strWhereArgs, null);

		try {
			while(cursor != null && cursor.moveToNext()){
				VDiskAPI.VDiskEntry entry = cursorToVdiskEntry(cursor);
				entryList.add(entry);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entryList;
	}

	public VDiskAPI.VDiskEntry selectVdiskEntry(String path) 
			throws IllegalArgumentException,  IOException, ClassNotFoundException {
		// Unlike the directory paths used in delete and update, this path is used as given,
		// without removePathLastSlice.
		String strWhere = Columns.VDISK_ENTRY_PATH + " = ? AND "+Columns.VDISK_ENTRY_UID + " = ?" ;
		String[] strWhereArgs = new String[2];
		strWhereArgs[0] = path;
		strWhereArgs[1]  = User.getUid(mContext);
		Cursor cursor = query(strWhere, strWhereArgs, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursorToVdiskEntry(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private VDiskAPI.VDiskEntry cursorToVdiskEntry(Cursor cursor) 
			throws IllegalArgumentException,  IOException, ClassNotFoundException {
		byte[] data = cursor.getBlob(cursor
				.getColumnIndexOrThrow(Columns.VDISK_ENTRY_DATA));
		VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) Utils.deserialize(data);
		String path = cursor.getString(cursor
				.getColumnIndexOrThrow(Columns.VDISK_ENTRY_PATH));
		// The path column overrides the path stored in the blob. A directory move rewrites only
		// the children's path columns, so their blobs may still hold old paths; this assignment
		// makes reads return the new ones.
		entry.path = path;
		return entry;
	}

	public boolean deleteVdiskEntry(String path, boolean isDir) {
		boolean result = true;

		if (isDir) {
			String dirPath = Utils.removePathLastSlice(path);
			// The trailing '/' keeps siblings out: deleting '/a' matches '/a/x' and '/a/x/y' but
			// not '/ab'. If dirPath already ends in '/', no second slash is added.
			String prefix = dirPath.endsWith("/") ? dirPath : dirPath + "/";
			String strWhere = "(" + Columns.VDISK_ENTRY_PATH + " = ? OR "
					+ Columns.VDISK_ENTRY_PATH + " like ? OR "
					+ Columns.VDISK_ENTRY_PARENT_PATH + " = ? OR "
					+ Columns.VDISK_ENTRY_PARENT_PATH + " like ?) AND "+Columns.VDISK_ENTRY_UID + " = ? ";
			String[] strWhereArgs = new String[5];
			// Exact and "dir/" prefix match on both path and parent path. This removes the directory
			// row and everything below it. A "%" or "_" inside path also acts as a LIKE wildcard.
			strWhereArgs[0] = dirPath;
			strWhereArgs[1] = prefix+"%";
			strWhereArgs[2] = dirPath;
			strWhereArgs[3] = prefix+"%";
			strWhereArgs[4] = User.getUid(mContext);


			// Deleting a path that is not cached reports false, even though no such row remains
			// afterwards.
			if (delete(strWhere, strWhereArgs) <= 0) {
				result = false;
			}

		} else {
			String strWhere = Columns.VDISK_ENTRY_PATH + " = ? AND "+Columns.VDISK_ENTRY_UID + " = ?";
			String[] strWhereArgs = new String[2];
			strWhereArgs[0] = path;
			strWhereArgs[1]  = User.getUid(mContext);

			if (delete(strWhere, strWhereArgs) <= 0) {
				result = false;
			}
		}

		return result;
	}

	public boolean updateVdiskEntry(String oldPath, VDiskAPI.VDiskEntry newVdiskEntry) throws IOException {

		Logger.d(TAG, "updateVdiskEntry - oldPath: "+oldPath+", newEntry: "+newVdiskEntry.path);
		boolean isSuccess = false;

		// Both paths pass through removePathLastSlice before they serve as lookup keys and
		// prefixes. The new row's path column, however, stores newVdiskEntry.path as given.
		String oldPathTmp = Utils.removePathLastSlice(oldPath);
		String newPathTmp = Utils.removePathLastSlice(newVdiskEntry.path);

		ContentValues valueNew = new ContentValues();
		valueNew.put(Columns.VDISK_ENTRY_PATH,   newVdiskEntry.path);
		valueNew.put(Columns.VDISK_ENTRY_PARENT_PATH,   Utils.removePathLastSlice(newVdiskEntry.parentPath()) );
		// Serialization runs before the transaction begins, so its IOException reaches the caller
		// with the database untouched. Failures after this point are caught and rolled back.
		valueNew.put(Columns.VDISK_ENTRY_DATA,  Utils.serialize(newVdiskEntry));

		mDatabase.beginTransaction();

		try {
			String strWhere = Columns.VDISK_ENTRY_PATH + " = ? AND "+Columns.VDISK_ENTRY_UID + " = ? ";
			String[] strWhereArgs = new String[2];
			strWhereArgs[0] = oldPathTmp;
			strWhereArgs[1]  = User.getUid(mContext);

			// The moved row keeps its uid because valueNew has no uid column. If no row has the
			// old path, nothing is updated and the method can still return true.
			update(valueNew, strWhere, strWhereArgs);

			// Grandchildren are reached as well, because their parent path such as '/a/x' matches
			// the '/a/%' pattern.
			if (newVdiskEntry.isDir) {

				ContentValues values = new ContentValues();
				values.put(Columns.VDISK_ENTRY_PARENT_PATH, newPathTmp);

				// rewrite the path prefix of all children of the moved directory
				String sql = "update " + getName() 
						+ " set "
						+ Columns.VDISK_ENTRY_PATH + " = ? || substr(" 
						+ Columns.VDISK_ENTRY_PATH 
						+ ", length(?) + 1), "
						+ Columns.VDISK_ENTRY_PARENT_PATH 
						+ " = ? || substr(" 
						+ Columns.VDISK_ENTRY_PARENT_PATH 
						+ ", length(?) + 1)"
						+ " where (" + Columns.VDISK_ENTRY_PARENT_PATH + " = ? OR "
						+ Columns.VDISK_ENTRY_PARENT_PATH + " like ?)" 
						+ " AND "+Columns.VDISK_ENTRY_UID + " = ?"; 
				Logger.d(TAG, "updateVdiskEntry sql: "+sql);

				// The order follows the placeholders: two new-prefix/old-prefix pairs, then the exact
				// parent and the "old/" LIKE prefix, then uid. Only the leading old prefix is swapped.
				// For example, with old "/a" and new "/b", a child path "/a/x" becomes "/b/x".
				String[] bindArgs = new String[7];
				bindArgs[0] = newPathTmp;
				bindArgs[1] = oldPathTmp;
				bindArgs[2] = newPathTmp;
				bindArgs[3] = oldPathTmp;
				bindArgs[4] = oldPathTmp;
				bindArgs[5] = oldPathTmp + "/%";
				bindArgs[6]  = User.getUid(mContext);

				execSQL(sql, bindArgs);
			}

			mDatabase.setTransactionSuccessful();
			isSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
		}

		return isSuccess;
	}

	/**
	 * 判断path是否存在(同时判断其子目录存在)
	 * 
	 * return true:存在 string构造的path存在 false:不存在
	 */
	public boolean existsVdiskEntryAndContents(String path) {
		// The result is true only when the path row exists and at least one row names it as
		// parent. A file or an empty directory therefore gives false, and so does a null
		// mDatabase.
		boolean isExist = false;

		String strWhere = Columns.VDISK_ENTRY_PATH + " = ? AND "+Columns.VDISK_ENTRY_UID + " = ? ";
		String[] strWhereArgs = new String[2];
		strWhereArgs[0] = path;
		strWhereArgs[1]  = User.getUid(mContext);

		Logger.d(TAG, "database:"+mDatabase);
		if((mDatabase == null)){
			return false;
		}

		Cursor cursor = query(strWhere, strWhereArgs, null);
		// A null cursor leaves isExist false. Every branch closes the cursor it opened before
		// going on.
		if(cursor!=null){
			if (cursor.getCount() > 0) {
				cursor.close();

				// 判断子目录
				strWhere = Columns.VDISK_ENTRY_PARENT_PATH+ " = ?"
						+" AND "+Columns.VDISK_ENTRY_UID + " = ?";
				strWhereArgs = new String[2];
				strWhereArgs[0] = path;
				strWhereArgs[1]  = User.getUid(mContext);
				cursor = query(strWhere, strWhereArgs, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						isExist = true;
						cursor.close();
					}else{
						isExist = false;
						cursor.close();					
					}
				}

			}else{
				isExist = false;
				cursor.close();
			}
		}
		return isExist;
	}

}
