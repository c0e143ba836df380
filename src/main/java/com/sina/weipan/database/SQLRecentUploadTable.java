/*
 * Keeps a per-user list of finished uploads in the encrypted "recent_upload_table", built on the
 * shared SQLTable plumbing. A single instance is handed out by getInstance. insertRecentUploadTask
 * turns an UploadTask into one row stamped with the current time and the signed-in user's uid.
 * selectRecentUploadTask, deleteUploadedEntry and clearRecentUploadTable read or remove rows
 * through that same uid filter, so each user only sees and clears their own history. The
 * overridden CRUD methods only forward to SQLTable, which reopens the database before every call.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.activity.upload.UploadedEntry;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.Utils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLRecentUploadTable extends SQLTable {
    private static final String TABLE_NAME = "recent_upload_table";

    public SQLRecentUploadTable(Context context) {
        super(context);
    }

    private static final class Holder {
        public static SQLRecentUploadTable INSTANCE = null;
    }

    /**
     * The first call builds the instance with the context it is given, and later calls return that
     * same object whatever context they pass; synchronized keeps two threads from each creating
     * one.
     */
    public synchronized static SQLRecentUploadTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLRecentUploadTable(context);
        }
        return Holder.INSTANCE;
    }

    public static final class Columns {
        public static final String RECENT_TASK_UPLOAD_ID = "_id";
        /**
         * The name of the file
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String RECENT_TASK_UPLOAD_FILE_NAME = "filename";

        /**
         * The path of the file
         * <P>
         * Type : TEXT
         */
        public static final String RECENT_TASK_UPLOAD_FILE_PATH = "filepath";

        /**
         * The folder path of the file
         * <P>
         * Type : TEXT
         */
        public static final String RECENT_TASK_UPLOAD_TARGET_FOLDER_PATH = "path";

        /**
         * The upload time of the file
         * <P>
         * Type : TEXT
         */
        public static final String RECENT_TASK_UPLOAD_CTIME = "ctime";

        /**
         * The file state
         * <P>
         * Type : TEXT
         */
        public static final String RECENT_TASK_UPLOAD_STATE = "state";

        /**
         * The file total size
         */
        public static final String RECENT_TASK_UPLOAD_SIZE = "filesize";

        /**
         * The file total progress
         */
        public static final String RECENT_TASK_UPLOAD_PROGRESS = "fileprogress";

        /**
         * insertRecentUploadTask writes neither this column nor the progress column, so rows it
         * adds leave both null.
         */
        public static final String RECENT_TASK_UPLOAD_DATA = "data";

        /**
         * The user ID of the task
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String RECENT_TASK_UPLOAD_UID = "uid";
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        // A LinkedHashMap keeps insertion order, so toCreateQuery emits the columns in exactly
        // this order, with _id first.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(Columns.RECENT_TASK_UPLOAD_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.RECENT_TASK_UPLOAD_FILE_NAME, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_FILE_PATH, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_TARGET_FOLDER_PATH, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_CTIME, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_STATE, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_SIZE, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_PROGRESS, "INTEGER");
        map.put(Columns.RECENT_TASK_UPLOAD_DATA, "TEXT");
        map.put(Columns.RECENT_TASK_UPLOAD_UID, "TEXT");
        return map;
    }

    @Override
    protected String[] getColumnArray() {
        // Used as the projection for every query, so cursors from selectRecentUploadTask always
        // carry all ten columns in this order.
        String[] columnArray = new String[]{
                Columns.RECENT_TASK_UPLOAD_ID,
                Columns.RECENT_TASK_UPLOAD_FILE_NAME,
                Columns.RECENT_TASK_UPLOAD_FILE_PATH,
                Columns.RECENT_TASK_UPLOAD_TARGET_FOLDER_PATH,
                Columns.RECENT_TASK_UPLOAD_CTIME,
                Columns.RECENT_TASK_UPLOAD_STATE,
                Columns.RECENT_TASK_UPLOAD_SIZE,
                Columns.RECENT_TASK_UPLOAD_PROGRESS,
                Columns.RECENT_TASK_UPLOAD_DATA,
                Columns.RECENT_TASK_UPLOAD_UID,
        };
        return columnArray;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getUniqueIndex() {
        // With no unique index, recording the same file twice yields two separate rows, each with
        // its own _id.
        return null;
    }

    @Override
    public String getIndexName() {
        return null;
    }

    /**
     * Left empty, so a schema version change keeps this table and its rows as they are.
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
     * Insert a upload finish task to local database
     */
    public boolean insertRecentUploadTask(UploadTask task) {
        ContentValues values = new ContentValues();
        values.put(Columns.RECENT_TASK_UPLOAD_FILE_NAME, task.filename);
        values.put(Columns.RECENT_TASK_UPLOAD_FILE_PATH, task.srcPath);
        values.put(Columns.RECENT_TASK_UPLOAD_TARGET_FOLDER_PATH, task.desPath);
        // The time stored is when this row is written, formatted as text by Utils, not when the
        // upload started.
        values.put(Columns.RECENT_TASK_UPLOAD_CTIME, Utils.getFormateTime(new Date()));
        values.put(Columns.RECENT_TASK_UPLOAD_STATE, task.state);
        values.put(Columns.RECENT_TASK_UPLOAD_SIZE, task.fileSize);
        // Every read and delete in this class filters on this uid, so the row is only visible to
        // the user signed in now.
        values.put(Columns.RECENT_TASK_UPLOAD_UID, User.getUid(mContext));

        // The database insert returns -1 when the row could not be added, which maps to false
        // here.
        return insert(values) != -1;
    }

    /**
     * Clear recent upload task
     */
    public void clearRecentUploadTable(){
        // Removes only the current user's rows; other users' history stays in the table.
        String uid = User.getUid(mContext);
        String where = Columns.RECENT_TASK_UPLOAD_UID + " =? ";
        String[] selectionArgs = {uid};
        delete(where, selectionArgs);
    }


    public void deleteUploadedEntry(UploadedEntry uploadedEntry){
        String uid = User.getUid(mContext);
        // The entry's taskid is matched against the _id primary key, so it must hold the row id
        // read back from selectRecentUploadTask; the uid term stops one user's call from removing
        // another user's row.
        String where = Columns.RECENT_TASK_UPLOAD_UID + " =? AND " + Columns.RECENT_TASK_UPLOAD_ID + " =? ";
        String[] selectionArgs = {uid, uploadedEntry.taskid};
        delete(where, selectionArgs);

    }

    public Cursor selectRecentUploadTask() {
        String where = Columns.RECENT_TASK_UPLOAD_UID + " =? ";
        String[] selectionArgs = {User.getUid(mContext)};
        // AUTOINCREMENT ids only grow, so sorting by _id descending lists the most recently
        // recorded upload first; the caller owns the returned cursor and must close it.
        String sortOrder = Columns.RECENT_TASK_UPLOAD_ID + " DESC ";
        return query(where, selectionArgs, sortOrder);
    }


}
