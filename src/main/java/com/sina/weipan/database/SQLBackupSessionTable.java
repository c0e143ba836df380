/*
 * Stores one serialized object per backup task, file and user, so a backup session can be read
 * back and resumed. Every read and write adds the current user's uid from User.getUid to its
 * filter, so rows of one user stay hidden from another. updateBackupFileInfo reads first, then
 * inserts or updates. deleteBackupFileInfo removes every file row of a task.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLBackupSessionTable extends SQLTable {

	private final static String TABLE_NAME = "backup_session_table";

	public SQLBackupSessionTable(Context context) {
		super(context);
	}
	
	/**
	 * Lazily created once under the class lock; later context arguments have no effect.
	 */
	public static synchronized SQLBackupSessionTable getInstance(Context context){
		if(Holder.INSTANCE == null){
			Holder.INSTANCE = new SQLBackupSessionTable(context);
		}
		return Holder.INSTANCE;
	}
	
	private final static class Holder {
		public static SQLBackupSessionTable INSTANCE = null;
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
		final Map<String, String> map = new LinkedHashMap<String, String>();
		// Autoincrement key; task_id, file_id and uid have no unique constraint, so uniqueness
		// relies on updateBackupFileInfo checking before it inserts.
		map.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(Columns.BACKUP_TASK_ID, "INTEGER");
		map.put(Columns.BACKUP_FILE_ID, "TEXT");
		map.put(Columns.BACKUP_FILE_OBJECT, "TEXT");
		map.put(Columns.BACKUP_UID, "TEXT");
		return map;
	}

	@Override
	protected String[] getColumnArray() {
		return new String[] { 
				"_id", 
				Columns.BACKUP_TASK_ID, 
				Columns.BACKUP_FILE_ID,
				Columns.BACKUP_FILE_OBJECT, 
				Columns.BACKUP_UID,
				};
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table on any version change, so saved session objects are lost across
		// upgrades.
		final StringBuilder backup_session_sql = new StringBuilder();
		backup_session_sql.append("DROP TABLE IF EXISTS ").append(getName());
		db.execSQL(backup_session_sql.toString());
	}

	@Override
	public Cursor query(String selections, String[] selectionsArgs,
			String sortOrder) {
		return super.query(selections, selectionsArgs, sortOrder);
	}
	
	@Override
	public long replace(ContentValues values) {
		return super.replace(values);
	}
	
	@Override
	public long insert(ContentValues values) {
		return super.insert(values);
	}
	
	@Override
	public int update(ContentValues values, String whereClause,
			String[] whereArgs) {
		return super.update(values, whereClause, whereArgs);
	}
	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return super.delete(whereClause, whereArgs);
	}

	public String readBackupFileInfo(String taskId,String fileId) {
		String serStr = null;
		
		String where = Columns.BACKUP_TASK_ID + " = ?"  
				+ " and " + Columns.BACKUP_FILE_ID + " = ?" 
				+ " AND " + Columns.BACKUP_UID +" = ?";
		// The uid comes from mContext, which is the context given to the first getInstance call.
		final String[] selectionArgs = new String[] { taskId,fileId,User.getUid(mContext)};
		Cursor cursor = query(where, selectionArgs, null);
		if(cursor !=null){
			// If several rows match, only the first row's object is returned; null means no saved
			// session.
			if(cursor.moveToFirst()){
				serStr =cursor.getString(cursor.getColumnIndexOrThrow(Columns.BACKUP_FILE_OBJECT));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		return serStr;
	}

	public boolean updateBackupFileInfo(String taskId,String fileId,String serStr) {
		boolean result=false;
		// The lookup decides between insert and update; a stored null object reads as absent, so a
		// second row would be inserted for the same key.
		if(readBackupFileInfo(taskId,fileId)==null){
			final ContentValues sessionVals = new ContentValues();
			sessionVals.put(Columns.BACKUP_FILE_ID, fileId);
			sessionVals.put(Columns.BACKUP_FILE_OBJECT, serStr);
			sessionVals.put(Columns.BACKUP_TASK_ID, taskId);
			sessionVals.put(Columns.BACKUP_UID, User.getUid(mContext));
			long id = insert(sessionVals);
			// insert returns -1 on failure, which is the only case reported as false.
			if(id != -1L){
				result=true;
			}
		}else{
			final ContentValues sessionVals = new ContentValues();
			sessionVals.put(Columns.BACKUP_FILE_OBJECT, serStr);
			String where = Columns.BACKUP_TASK_ID + " = ? AND "
							+ Columns.BACKUP_FILE_ID + " = ? AND "
							+ Columns.BACKUP_UID + " = ? "; 
			String[] selectionsArgs = new String[] { taskId,fileId,User.getUid(mContext) };
			// The updated row count is not checked, so this branch reports true even if zero rows
			// changed.
			update(sessionVals, where, selectionsArgs);
			result=true;
		}
		return result;
	}

	/**
	 * Removes the rows of every file of the task, but only for the current user.
	 */
	public void deleteBackupFileInfo(String taskId) {
		String where = Columns.BACKUP_TASK_ID + " = ? AND "
				+ Columns.BACKUP_UID + " = ? ";
		String[] selectionsArgs = new String[] { taskId,User.getUid(mContext) };
		delete(where,selectionsArgs);
	}
	
	public final static class Columns {
		public final static String BACKUP_TASK_ID = "task_id";
		public final static String BACKUP_FILE_ID = "file_id";
		public final static String BACKUP_FILE_OBJECT = "file_obj";
		public final static String BACKUP_UID = "uid";
	}
}
