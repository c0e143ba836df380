/*
 * Saves, per user, the resumable state of file uploads so they can continue later. Each row links
 * a task id and a file id to a serialized object string. updateUploadFileInfo first calls
 * readUploadFileInfo to pick between insert and update. deleteUploadFileInfo drops every row of a
 * task for the current user. All three match the signed-in user's uid. Unlike the other tables,
 * onUpgrade drops this table on a version change, which discards stored sessions.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *
 * Description: 上传任务的后台持久化；
 */

public class SQLUploadSessionTable extends SQLTable {
    private static final String TABLE_NAME = "upload_session_table";

    public SQLUploadSessionTable(Context context) {
        super(context);
    }

    private static final class Holder {
        public static SQLUploadSessionTable INSTANCE = null;
    }

    public synchronized static SQLUploadSessionTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLUploadSessionTable(context);
        }
        return Holder.INSTANCE;
    }

    public static final class Columns {
        public static final String UPLOAD_SESSION_ID = "_id";

        /**
         * 上传文件对应的task id
         */
        public static final String UPLOAD_SESSION_TASK_ID = "task_id";

        /**
         * 上传文件的file_id
         */
        public static final String UPLOAD_SESSION_FILE_ID = "file_id";

        /**
         * 上传文件对应的相关信息，保存持久对象序列化信息
         */
        public static final String UPLOAD_SESSION_FILE_OBJECT = "file_obj";

        public static final String UPLOAD_SESSION_UID = "uid";

    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(Columns.UPLOAD_SESSION_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        // task_id is declared INTEGER, yet the methods bind it as a string; SQLite applies the
        // column's integer affinity, so a string such as "42" still matches a stored 42.
        map.put(Columns.UPLOAD_SESSION_TASK_ID, "INTEGER");
        map.put(Columns.UPLOAD_SESSION_FILE_ID, "TEXT");
        map.put(Columns.UPLOAD_SESSION_FILE_OBJECT, "TEXT");
        map.put(Columns.UPLOAD_SESSION_UID, "TEXT");
        return map;
    }

    @Override
    protected String[] getColumnArray() {
        String[] columnArray = new String[]{
                Columns.UPLOAD_SESSION_ID,
                Columns.UPLOAD_SESSION_TASK_ID,
                Columns.UPLOAD_SESSION_FILE_ID,
                Columns.UPLOAD_SESSION_FILE_OBJECT,
                Columns.UPLOAD_SESSION_UID,
        };
        return columnArray;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getUniqueIndex() {
        return null;
    }

    @Override
    public String getIndexName() {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the whole table on any version change, so saved upload sessions are not carried
        // over to the new schema.
        String upload_session_sql = "DROP TABLE IF EXISTS " + getName();
        db.execSQL(upload_session_sql);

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
    public long insert(ContentValues values) {
        return super.insert(values);
    }

    @Override
    public int update(ContentValues values, String selection,
                      String[] selectionArgs) {
        return super.update(values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return super.delete(selection, selectionArgs);
    }

    /**
     * read the upload session info with task_id and file_id
     *
     * @return the object info
     */
    public String readUploadFileInfo(String taskId, String fileId) {
        // Matches task, file and current uid together, so the same task and file ids stored for
        // another user are never returned.
        String where = Columns.UPLOAD_SESSION_TASK_ID + " = ? AND "
                + Columns.UPLOAD_SESSION_FILE_ID + " = ? AND "
                + Columns.UPLOAD_SESSION_UID + " = ? ";
        String[] selectionArgs = {taskId, fileId, User.getUid(mContext)};
        Cursor cursor = query(where, selectionArgs, null);
        String serStr = null;
        if (null != cursor) {
            // Only the first matching row is read. The result is null when no row matches, when
            // the cursor is null, or when the stored object is null.
            if (cursor.moveToFirst()) {
                serStr = cursor.getString(cursor
                        .getColumnIndexOrThrow(Columns.UPLOAD_SESSION_FILE_OBJECT));
            }
            cursor.close();
        }
        return serStr;
    }

    /**
     * insert or update file upload session info
     */
    public boolean updateUploadFileInfo(String taskId, String fileId, String serializableObjStr) {

        boolean result = false;
        // The lookup decides the path: a null result leads to an insert, and any stored string
        // leads to an update of that row's object column only.
        String currObjInfo = readUploadFileInfo(taskId, fileId);
        if (null == currObjInfo) {
            ContentValues values = new ContentValues();
            values.put(Columns.UPLOAD_SESSION_FILE_ID, fileId);
            values.put(Columns.UPLOAD_SESSION_FILE_OBJECT, serializableObjStr);
            values.put(Columns.UPLOAD_SESSION_TASK_ID, taskId);
            values.put(Columns.UPLOAD_SESSION_UID, User.getUid(mContext));
            // insert returns -1 on failure, which becomes false.
            result = insert(values) != -1;
        } else {
            // update operation
            ContentValues values = new ContentValues();
            values.put(Columns.UPLOAD_SESSION_FILE_OBJECT, serializableObjStr);
            String where = Columns.UPLOAD_SESSION_TASK_ID + " = ? AND "
                    + Columns.UPLOAD_SESSION_FILE_ID + " = ? AND "
                    + Columns.UPLOAD_SESSION_UID + " = ? ";
            String[] whereArgs = {taskId, fileId, User.getUid(mContext)};
            // The number of rows updated is ignored, so this branch reports true even when no row
            // changed.
            update(values, where, whereArgs);
            result = true;
        }
        return result;
    }

    /**
     * delete the upload session info from upload session table
     */
    public void deleteUploadFileInfo(String taskId) {

        // Omits file_id, so every file row of the task for this user goes at once.
        String where = Columns.UPLOAD_SESSION_TASK_ID + " = ? AND "
                + Columns.UPLOAD_SESSION_UID + " = ? ";
        String[] selectionArgs = {taskId, User.getUid(mContext)};
        delete(where, selectionArgs);
    }

}
