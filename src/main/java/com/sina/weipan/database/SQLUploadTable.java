/*
 * Keeps upload tasks as rows of the upload table and gives callers named queries and state changes
 * over them. Each helper method stamps or filters rows by the uid from User.getUid(mContext), so
 * tasks of different accounts stay apart. The query, insert, replace, update and delete overrides
 * only forward to SQLTable and add no such filter. A task enters through insertUploadTask, which
 * leaves _id to the autoincrement key. It then moves between numeric states stored as text through
 * updateUploadTable, updateRecordById and uploadPauseAll. The select methods return open cursors
 * that the caller must close.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.Utils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLUploadTable extends SQLTable{

	private final static String  TABLE_NAME = "upload_table";

	private static final class Holder 
	{   
		public static SQLUploadTable INSTANCE = null; 
	}

	/**
	 * Creates the shared instance on the first call. Because the method is synchronized, two
	 * threads cannot both pass the null check and build separate instances.
	 */
	public static synchronized SQLUploadTable getInstance(Context context)
	{
		if(Holder.INSTANCE == null)	
			Holder.INSTANCE = new SQLUploadTable(context);
		return Holder.INSTANCE;
	}

	public SQLUploadTable(Context context) {
		super(context);
	}

	/**
	 * These column names are shared by the schema map, the column array and every where clause
	 * built below.
	 */
	public static final class Columns {
		public static final String UPLOAD_ID               	   	= "_id";
		public static final String UPLOAD_TASK_FILE_NAME   	= "filename";
		public static final String UPLOAD_TASK_FILE_PATH   	= "filepath";
		public static final String UPLOAD_TASK_TARGET_FOLDER_PATH = "path";
		public static final String UPLOAD_TASK_CTIME       	= "ctime";
		public static final String UPLOAD_TASK_STATE       	= "state";
		public static final String UPLOAD_TASK_SIZE        	= "filesize";
		public static final String UPLOAD_TASK_PROGRESS     	= "fileprogress";
		public static final String UPLOAD_TASK_DATA     	    = "data";
		public static final String UPLOAD_TASK_UID     	    = "uid";
	}

	@Override
	public void onUpgrade(SQLiteDatabase ld, int oldVersion, int newVersion) {
	}

	@Override
	public String getName() {
		return SQLUploadTable.TABLE_NAME;
	}

	@Override
	protected String getUniqueIndex() 
	{
		return null;
	}

	@Override
	protected Map<String, String> getColumnMapping() {
		// The LinkedHashMap keeps columns in the same order as getColumnArray. State and size are
		// TEXT, so numbers written to them are stored as text. That is why the selects below
		// compare state with quoted digits such as '2'.
		Map<String, String> map = new LinkedHashMap<String, String>();

		map.put(Columns.UPLOAD_ID,	"INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(Columns.UPLOAD_TASK_FILE_NAME, "TEXT");
		map.put(Columns.UPLOAD_TASK_FILE_PATH, "TEXT");
		map.put(Columns.UPLOAD_TASK_TARGET_FOLDER_PATH, "TEXT");
		map.put(Columns.UPLOAD_TASK_CTIME, "TEXT");
		map.put(Columns.UPLOAD_TASK_STATE, "TEXT");
		map.put(Columns.UPLOAD_TASK_SIZE, "TEXT");
		map.put(Columns.UPLOAD_TASK_PROGRESS, "INTEGER");
		map.put(Columns.UPLOAD_TASK_DATA, "TEXT");
		map.put(Columns.UPLOAD_TASK_UID, "TEXT");
        return map;

	}

	@Override
	protected String[] getColumnArray() {

		return new String[]{
				Columns.UPLOAD_ID,
				Columns.UPLOAD_TASK_FILE_NAME,
				Columns.UPLOAD_TASK_FILE_PATH,
				Columns.UPLOAD_TASK_TARGET_FOLDER_PATH,
				Columns.UPLOAD_TASK_CTIME,
				Columns.UPLOAD_TASK_STATE,
				Columns.UPLOAD_TASK_SIZE,
				Columns.UPLOAD_TASK_PROGRESS,
				Columns.UPLOAD_TASK_DATA,
				Columns.UPLOAD_TASK_UID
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
	public long insert(ContentValues values){
		return super.insert(values);
	}

	@Override
	public int update(ContentValues values,String strWhere, String[] whereArgs) {
		return super.update(values, strWhere, whereArgs);
	}

	@Override
	public int delete(String strWhere, String[] whereArgs) {
		return super.delete(strWhere, whereArgs);
	}

	/**
	 * Success means insert did not return -1. The creation time is taken at the moment of the
	 * call, not from the task. Progress and data stay unset, and the new _id is not written back
	 * into the task.
	 */
	public boolean insertUploadTask(UploadTask uloadTask){
		ContentValues values = new ContentValues();
		values.put(Columns.UPLOAD_TASK_FILE_NAME, uloadTask.filename);
		values.put(Columns.UPLOAD_TASK_FILE_PATH, uloadTask.srcPath);
		values.put(Columns.UPLOAD_TASK_TARGET_FOLDER_PATH, uloadTask.desPath);
		values.put(Columns.UPLOAD_TASK_CTIME, Utils.getFormateTime(new Date()));
		values.put(Columns.UPLOAD_TASK_STATE, uloadTask.state);
		values.put(Columns.UPLOAD_TASK_SIZE, uloadTask.fileSize);
		values.put(Columns.UPLOAD_TASK_UID, User.getUid(mContext));
		return insert(values) != -1;
	}

	public void updateUploadTable(UploadTask entry) {
		// Matching on both _id and uid means a task id belonging to another account updates
		// nothing. Only name, target folder, state and progress are rewritten; source path, size
		// and ctime keep their inserted values, and the matched-row count is discarded.
		String strWhere = Columns.UPLOAD_ID + " =? AND " + Columns.UPLOAD_TASK_UID + " =? ";
		String[] whereArgs  =  { entry.taskid,User.getUid(mContext)};

		ContentValues values = new ContentValues();		
		values.put(Columns.UPLOAD_TASK_FILE_NAME, entry.filename);
		values.put(Columns.UPLOAD_TASK_TARGET_FOLDER_PATH, entry.desPath);
		values.put(Columns.UPLOAD_TASK_STATE, entry.state);
		values.put(Columns.UPLOAD_TASK_PROGRESS, entry.fileprogress);
		update(values, strWhere, whereArgs);
	}


	public Cursor selectAllUploadTask(){
		String strWhere = Columns.UPLOAD_TASK_UID + " =? ";
		String[] whereArgs  =  { User.getUid(mContext)};
		return query(strWhere, whereArgs, null);
	}

	public Cursor selectUploadUnfinishedObject() {
		// Rows with a null state are also left out, because NULL <> '3' is not true in SQL.
		String strWhere = Columns.UPLOAD_TASK_STATE + " <> ? AND "+ Columns.UPLOAD_TASK_UID + " = ? ";
		String[] strWhereArgs = {String.valueOf(3),User.getUid(mContext)};
		return query(strWhere, strWhereArgs, null);
	}
	
	public Cursor selectUploadWorkingObject() {
		// Rows in states 1, 5, 6, 7 or 8 come back oldest _id first, which is the order they were
		// added.
		String strWhere =  Columns.UPLOAD_TASK_STATE + " IN "+ "('1', '5', '6', '7', '8')"
				+ "  AND " +Columns.UPLOAD_TASK_UID + " = '" + User.getUid(mContext)+"'";

		String sortOrder = Columns.UPLOAD_ID + " ASC ";
		return query(strWhere, null, sortOrder);
	}	
	
	public Cursor selectUploadWaitingObject() {
		// Unlike the other selects, this one also returns state-2 rows whose uid is the empty
		// string, so those rows appear for every account.
		String strWhere =  Columns.UPLOAD_TASK_STATE + " = '2"
				+  "' AND (" +Columns.UPLOAD_TASK_UID + " ='" + User.getUid(mContext)+"'"
				+ " OR " + Columns.UPLOAD_TASK_UID + " ='') ";

		String sortOrder = Columns.UPLOAD_ID + " ASC ";
		return query(strWhere, null, sortOrder);
	}
	
	public Cursor selectUploadErrorObject() {
		String strWhere =   Columns.UPLOAD_TASK_STATE + "= '4"
				+ "' AND "+Columns.UPLOAD_TASK_UID + "='" + User.getUid(mContext)+"'";

		// Error rows come back newest first, the reverse of the other ordered selects.
		String sortOrder = Columns.UPLOAD_ID + " DESC ";
		return query(strWhere, null, sortOrder);
	}
	
	public Cursor selectUploadPausedObject() {
		String strWhere =  Columns.UPLOAD_TASK_STATE + "= '9"
				+ "' AND "+Columns.UPLOAD_TASK_UID + "='" + User.getUid(mContext)+"'";

		String sortOrder = Columns.UPLOAD_ID+ " ASC ";
		return query(strWhere, null, sortOrder);
	}

	public boolean deleteUploadUnfinishedObject() {
		// Removes only states 2 and 4 and reports true whatever delete returns.
		String strWhere =   "(" + Columns.UPLOAD_TASK_STATE + " = '2' OR "
				+ Columns.UPLOAD_TASK_STATE + " = '4') AND "
				+ Columns.UPLOAD_TASK_UID + "='" + User.getUid(mContext)+"'";
		delete(strWhere, null);
		return true;
	}
	
	public void clearUploadingList(){
		// This matches a wider set than deleteUploadUnfinishedObject: every row of this uid except
		// state 3.
		String strWhere = Columns.UPLOAD_TASK_STATE + " <> '3" +
				"' AND "+Columns.UPLOAD_TASK_UID + "='" + User.getUid(mContext)+"'";
		delete(strWhere,null);
	}

	public boolean deleteRecordById(int dbID) {
		String strWhere =  Columns.UPLOAD_ID	+ " =? AND " + Columns.UPLOAD_TASK_UID + " =? ";
		String[] whereArgs  =  {String.valueOf(dbID),User.getUid(mContext)};
		delete(strWhere, whereArgs);
		return true;
	}
	
	public boolean updateRecordById(String dbID) {
		String strWhere = Columns.UPLOAD_ID	+ " =? AND " + Columns.UPLOAD_TASK_UID + " =? ";
		String[] whereArgs  =  {dbID,User.getUid(mContext)};
		ContentValues values = new ContentValues();
		// Only the state changes, to 2, which puts the row back into what
		// selectUploadWaitingObject returns. The method reports true even when no row matched.
		values.put(Columns.UPLOAD_TASK_STATE, 2);
		update(values, strWhere, whereArgs);
		return true;
	}
	
	public void uploadPauseAll() {
		String sButtonClause = Columns.UPLOAD_TASK_UID
				+ "=? AND " + Columns.UPLOAD_TASK_STATE + " <> 3";
		String[] whereButtonArgs = {User.getUid(mContext)};
		ContentValues c = new ContentValues();
		c.put(Columns.UPLOAD_TASK_STATE, 9);
		update(c, sButtonClause, whereButtonArgs);
	}

}
