/*
 * Stores download tasks, one row per remote path or copy reference and user, keeping name, size,
 * checksums, progress, state, local path, etag and error code as text. Readers get rows back as
 * DownloadEntry objects, all built by cursorToDownloadEntry. Writers use insertDownloadEntry and
 * several narrow update methods, each of which changes only a few columns. Every query, update and
 * delete adds the uid from User.getUid, so rows of other users are never returned or touched.
 * onUpgrade rebuilds or extends the table for databases from older schema versions.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.User;
import com.ixsalix.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLDownloadTable extends SQLTable {

    private static final String TAG = SQLDownloadTable.class.getSimpleName();

    private static final String TABLE_NAME = "download_table";

    /**
     * Column names. DOWNLOAD_TASK_PATH holds either a remote path or a copy reference, and
     * together with uid it forms the unique key.
     */
    public static final class Columns {
        public static final String DOWNLOAD_TASK_ID = BaseColumns._ID;

        public static final String DOWNLOAD_TASK_PATH = "path_or_copyref";

        public static final String DOWNLOAD_TASK_NAME = "filename";

        public static final String DOWNLOAD_TASK_BYTES = "bytes";

        public static final String DOWNLOAD_TASK_SIZE = "size";

        public static final String DOWNLOAD_TASK_MD5 = "md5";

        public static final String DOWNLOAD_TASK_SHA1 = "sha1";

        public static final String DOWNLOAD_TASK_MODIFIED = "modified";

        public static final String DOWNLOAD_TASK_PROGRESS = "progress";

        /**
         * State is kept as text; methods taking an int state compare it as String.valueOf(state).
         */
        public static final String DOWNLOAD_TASK_STATE = "state";

        public static final String DOWNLOAD_TASK_SOURCE = "source";

        public static final String DOWNLOAD_TASK_DATA = "data";

        public static final String DOWNLOAD_TASK_UID = "uid";

        public static final String DOWNLOAD_TASK_LOCAL_PATH = "local_path";

        public static final String DOWNLOAD_TASK_ETAG = "etag";

        public static final String DOWNLOAD_TASK_ERR_CODE = "err_code";

    }

    /**
     * Filled lazily by getInstance and kept in a static field; the first caller's Context is the
     * one retained.
     */
    private static final class Holder {
        public static SQLDownloadTable INSTANCE = null;
    }

    public SQLDownloadTable(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; later Context arguments are ignored.
     */
    public static synchronized SQLDownloadTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLDownloadTable(context);
        }

        return Holder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * There is no separate index: this method and getUniqueIndex return null, and uniqueness comes
     * from the table-level constraint below.
     */
    @Override
    public String getIndexName() {
        return null;
    }

    @Override
    protected String getUniqueIndex() {
        return null;
    }

    @Override
    protected String getUniqueConstraint() {
        // Allows at most one row per path and user, which is why lookups by path read only the
        // first row.
        return " UNIQUE(" + Columns.DOWNLOAD_TASK_PATH + " , " + Columns.DOWNLOAD_TASK_UID + ") ";
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        // Insertion order is kept and matches getColumnArray.
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        mapping.put(Columns.DOWNLOAD_TASK_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        mapping.put(Columns.DOWNLOAD_TASK_PATH, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_NAME, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_BYTES, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_SIZE, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_MD5, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_SHA1, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_MODIFIED, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_PROGRESS, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_STATE, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_SOURCE, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_DATA, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_LOCAL_PATH, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_UID, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_ETAG, "TEXT");
        mapping.put(Columns.DOWNLOAD_TASK_ERR_CODE, "TEXT");

        return mapping;
    }

    @Override
    protected String[] getColumnArray() {
        final String[] array = {
                Columns.DOWNLOAD_TASK_ID, Columns.DOWNLOAD_TASK_PATH, Columns.DOWNLOAD_TASK_NAME, Columns.DOWNLOAD_TASK_BYTES, Columns.DOWNLOAD_TASK_SIZE, Columns.DOWNLOAD_TASK_MD5,
                Columns.DOWNLOAD_TASK_SHA1, Columns.DOWNLOAD_TASK_MODIFIED, Columns.DOWNLOAD_TASK_PROGRESS, Columns.DOWNLOAD_TASK_STATE, Columns.DOWNLOAD_TASK_SOURCE, Columns.DOWNLOAD_TASK_DATA,
                Columns.DOWNLOAD_TASK_LOCAL_PATH, Columns.DOWNLOAD_TASK_UID, Columns.DOWNLOAD_TASK_ETAG, Columns.DOWNLOAD_TASK_ERR_CODE
        };
        return array;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For databases at versions 29 to 35, the table is rebuilt to gain UNIQUE(path_or_copyref,
        // uid). It is renamed to a temp table, the new table is created, the rows are copied
        // across and the temp table is dropped.
        if ((oldVersion >= 29) && (oldVersion <= 35)) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(this.getName()).append(" (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "path_or_copyref TEXT, " + "state TEXT, " + "filename TEXT, " + "bytes TEXT, " + "size TEXT, "
                    + "md5 TEXT, " + "modified TEXT, " + "progress TEXT, " + "source TEXT," + " sha1 TEXT," + " data TEXT," + " etag TEXT," + " uid TEXT," + " UNIQUE(path_or_copyref, uid) " + ")");
            String mTempDownloadTable = "__temp__" + this.getName();

            db.execSQL("ALTER TABLE " + this.getName() + " RENAME TO " + mTempDownloadTable);

            db.execSQL(sb.toString());
            // SELECT * copies by position, so the old table must have exactly these fourteen
            // columns, from _id through uid, in this order. A different column count makes this
            // insert fail.
            db.execSQL("INSERT INTO " + this.getName() + " SELECT * FROM " + mTempDownloadTable);
            db.execSQL("DROP TABLE " + mTempDownloadTable);
        }


        // Logged on every upgrade, whatever the old version.
        Logger.d("DOWNLOAD_UPDATE", "IN VDiskDB - 数据库升级，添加local_path列（升级了下载位置结构）");
        // local_path is added for versions 29 to 36. The 29–35 rebuild already creates etag, so
        // only version 36 adds it here, and versions 37 to 40 add it below. For example, version
        // 36 gets local_path, etag and then err_code, while version 30 gets the rebuild,
        // local_path and err_code.
        if ((oldVersion >= 29) && (oldVersion < 37)) {
            db.execSQL("ALTER TABLE " + this.getName() + " ADD COLUMN " + Columns.DOWNLOAD_TASK_LOCAL_PATH + " TEXT");
            if (oldVersion > 35) {
                db.execSQL("ALTER TABLE " + this.getName() + " ADD COLUMN " + Columns.DOWNLOAD_TASK_ETAG + " TEXT");
            }
        }
        if ((oldVersion >= 37) && (oldVersion <= 40)) {
            db.execSQL("ALTER TABLE " + this.getName() + " ADD COLUMN " + Columns.DOWNLOAD_TASK_ETAG + " TEXT");
        }

        // Every version up to 42, including those below 29, gets err_code.
        if (oldVersion <= 42) {
            db.execSQL("ALTER TABLE " + this.getName() + " ADD COLUMN " + Columns.DOWNLOAD_TASK_ERR_CODE + " TEXT");
        }
    }

    //TABLE OPERATION

    //查询
    @Override
    public Cursor query(String selection, String[] selectionArgs, String sortOrder) {
        // Pass-through overrides; the variant with limit lets callers page through results.
        return super.query(selection, selectionArgs, sortOrder);
    }

    //查询（分页查询）
    @Override
    public Cursor query(String selection, String[] selectionArgs, String sortOrder, String limit) {
        return super.query(selection, selectionArgs, sortOrder, limit);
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
    public int delete(String selection, String[] selectionArgs) {
        return super.delete(selection, selectionArgs);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return super.update(values, selection, selectionArgs);
    }

    /**
     * Returns the first row for the current user that matches file name, md5 and state, or null
     * when none match. No sort is given, so with several matches the chosen row is not defined.
     */
    public DownloadEntry getDownloadEntry(String fileName, String md5, int state) {
        DownloadEntry downloadEntry = null;
        String selection;
        String[] selectionArgs;
        Cursor cursor;
        selection = Columns.DOWNLOAD_TASK_NAME + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ? AND " + Columns.DOWNLOAD_TASK_STATE + " = ? AND " + Columns.DOWNLOAD_TASK_MD5 + " = ? ";
        selectionArgs = new String[]{fileName, User.getUid(mContext), String.valueOf(state), md5};
        cursor = query(selection, selectionArgs, null);
        if (cursor.moveToNext()) {
            downloadEntry = cursorToDownloadEntry(cursor);
        }

        cursor.close();

        return downloadEntry;
    }

    /**
     * Returns all of the current user's rows ordered by the AUTOINCREMENT _id, which is insertion
     * order; the list is empty when there are none.
     */
    public List<DownloadEntry> getAllDownloadEntries() {
        List<DownloadEntry> list = new ArrayList<DownloadEntry>();
        String selection;
        String[] selectionArgs;
        String sortOrder;
        Cursor cursor;
        DownloadEntry downloadEntry = null;

        // 2.查询准备
        selection = Columns.DOWNLOAD_TASK_UID + " = ? ";
        selectionArgs = new String[]{User.getUid(mContext)};
        sortOrder = Columns.DOWNLOAD_TASK_ID + " ASC ";
        cursor = query(selection, selectionArgs, sortOrder);

        // 3.查询数据
        while (cursor.moveToNext()) {
            downloadEntry = cursorToDownloadEntry(cursor);
            list.add(downloadEntry);
        }

        cursor.close();

        return list;
    }

    /**
     * Same as getAllDownloadEntries but limited to one state, matched as text, so state 2 matches
     * rows holding "2".
     */
    public List<DownloadEntry> getDownloadEntries(int state) {
        List<DownloadEntry> list = new ArrayList<DownloadEntry>();
        String selection;
        String[] selectionArgs;
        String sortOrder;
        Cursor cursor;
        DownloadEntry downloadEntry = null;

        // 2.查询准备
        // 根据状态查询
        selection = Columns.DOWNLOAD_TASK_STATE + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ?";
        selectionArgs = new String[]{String.valueOf(state), User.getUid(mContext)};
        sortOrder = Columns.DOWNLOAD_TASK_ID + " ASC ";
        cursor = query(selection, selectionArgs, sortOrder);

        // 3.查询数据
        while (cursor.moveToNext()) {
            downloadEntry = cursorToDownloadEntry(cursor);
            list.add(downloadEntry);
        }

        cursor.close();

        return list;
    }

    /**
     * Looks up by the unique key, so at most one row can match; returns null when there is none.
     */
    public DownloadEntry getDownloadEntry(String path) {
        DownloadEntry downloadEntry = null;

        String selection;
        String[] selectionArgs;
        Cursor cursor;

        selection = Columns.DOWNLOAD_TASK_PATH + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ? ";
        selectionArgs = new String[]{path, User.getUid(mContext)};
        cursor = query(selection, selectionArgs, null);

        if (cursor.moveToNext()) {
            downloadEntry = cursorToDownloadEntry(cursor);
        }

        cursor.close();
        return downloadEntry;
    }

    /**
     * Reads the row the cursor is on without moving it. Columns read with getColumnIndexOrThrow
     * throw IllegalArgumentException if absent. source, progress, local_path, etag and err_code
     * use getColumnIndex, which returns -1 instead.
     */
    private DownloadEntry cursorToDownloadEntry(Cursor cursor) {
        DownloadEntry downloadEntry = new DownloadEntry();

        downloadEntry._id = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_ID));
        // String.valueOf turns a null path into the text "null" rather than leaving it null.
        downloadEntry.pathOrCopyRef = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_PATH)));
        downloadEntry.name = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_NAME));
        // bytes is a TEXT column; getLong asks SQLite to convert the stored text to a number.
        downloadEntry.bytes = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_BYTES));
        downloadEntry.size = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_SIZE));
        downloadEntry.md5 = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_MD5));
        downloadEntry.lastModifyTime = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_MODIFIED));
        downloadEntry.source = cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD_TASK_SOURCE));
        downloadEntry.fileProgress = cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD_TASK_PROGRESS));
        downloadEntry.state = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_TASK_STATE));
        downloadEntry.localPath = cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD_TASK_LOCAL_PATH));
        downloadEntry.etag = cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD_TASK_ETAG));
        downloadEntry.errCode = cursor.getString(cursor.getColumnIndex(Columns.DOWNLOAD_TASK_ERR_CODE));

        Logger.d(TAG, "downloadEntry: " + downloadEntry.toString());
        return downloadEntry;
    }

    /**
     * Counts by fetching the current user's rows and reading the cursor's size.
     */
    public int getDownloadEntryCount() {
        String selection;
        String[] selectionArgs;
        Cursor cursor;

        selection = Columns.DOWNLOAD_TASK_UID + " = ? ";
        selectionArgs = new String[]{User.getUid(mContext)};
        cursor = query(selection, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Uses insert rather than replace, so a second entry with the same path for the same user
     * conflicts with the UNIQUE constraint instead of overwriting. A -1 result is treated as
     * failure. sha1 and etag are not written here; etag is set later through
     * updateDownloadEntryEtag.
     */
    public boolean insertDownloadEntry(DownloadEntry downloadEntry) {
        ContentValues values = new ContentValues();
        values.put(Columns.DOWNLOAD_TASK_PATH, downloadEntry.pathOrCopyRef);
        values.put(Columns.DOWNLOAD_TASK_NAME, downloadEntry.name);
        values.put(Columns.DOWNLOAD_TASK_BYTES, downloadEntry.bytes);
        values.put(Columns.DOWNLOAD_TASK_SIZE, downloadEntry.size);
        values.put(Columns.DOWNLOAD_TASK_MD5, downloadEntry.md5);
        values.put(Columns.DOWNLOAD_TASK_MODIFIED, downloadEntry.lastModifyTime);
        values.put(Columns.DOWNLOAD_TASK_SOURCE, downloadEntry.source);
        values.put(Columns.DOWNLOAD_TASK_PROGRESS, downloadEntry.fileProgress);
        values.put(Columns.DOWNLOAD_TASK_STATE, downloadEntry.state);
        values.put(Columns.DOWNLOAD_TASK_DATA, downloadEntry.data);
        values.put(Columns.DOWNLOAD_TASK_UID, User.getUid(mContext));
        values.put(Columns.DOWNLOAD_TASK_LOCAL_PATH, downloadEntry.localPath);
        values.put(Columns.DOWNLOAD_TASK_ERR_CODE, downloadEntry.errCode);

        long result = insert(values);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes only state, name, progress and err_code of the row with this path for the current
     * user. Returns true when at least one row changed and false when no such row exists.
     */
    public boolean updateDownloadEntry(DownloadEntry downloadEntry) {
        String selection;
        String[] selectionArgs;
        int count;
        int result = 0;
        selection = Columns.DOWNLOAD_TASK_PATH + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ?";
        selectionArgs = new String[]{downloadEntry.pathOrCopyRef, User.getUid(mContext)};
        ContentValues values = new ContentValues();
        values.put(Columns.DOWNLOAD_TASK_STATE, downloadEntry.state);
        values.put(Columns.DOWNLOAD_TASK_NAME, downloadEntry.name);
        values.put(Columns.DOWNLOAD_TASK_PROGRESS, downloadEntry.fileProgress);
        values.put(Columns.DOWNLOAD_TASK_ERR_CODE, downloadEntry.errCode);
        count = update(values, selection, selectionArgs);
        if (count > 0) {
            result = 1;
        }

        if (result == 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Changes only the modified time and local path, leaving state and progress as they are.
     */
    public boolean updateDownloadEntryForUpdate(DownloadEntry downloadEntry) {
        String selection;
        String[] selectionArgs;
        int count;
        int result = 0;
        selection = Columns.DOWNLOAD_TASK_PATH + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ?";
        selectionArgs = new String[]{downloadEntry.pathOrCopyRef, User.getUid(mContext)};
        ContentValues values = new ContentValues();
        values.put(Columns.DOWNLOAD_TASK_MODIFIED, downloadEntry.lastModifyTime);
        values.put(Columns.DOWNLOAD_TASK_LOCAL_PATH, downloadEntry.localPath);
        count = update(values, selection, selectionArgs);
        if (count > 0) {
            result = 1;
        }

        if (result == 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * True when the current user already has a row for this path.
     */
    public boolean existsDownloadEntry(String path) {
        String selection;
        String[] selectionArgs;
        Cursor cursor;
        selection = Columns.DOWNLOAD_TASK_PATH + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ? ";
        selectionArgs = new String[]{path, User.getUid(mContext)};
        cursor = query(selection, selectionArgs, null);
        int count = cursor.getCount();

        cursor.close();

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the current user's row for this path; returns false when nothing matched.
     */
    public boolean deleteDownloadEntry(String vDiskPath) {
        boolean result = false;
        String selection;
        String[] selectionArgs;
        int rowCount;

        selection = Columns.DOWNLOAD_TASK_PATH + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ? ";
        selectionArgs = new String[]{vDiskPath, User.getUid(mContext)};
        rowCount = delete(selection, selectionArgs);

        Logger.d(TAG, "deleteDownloadEntry rowCount: " + rowCount);
        if (rowCount > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Deletes every row of the current user in the given state. Returns false when none matched,
     * so a table with no such rows gives false rather than an error.
     */
    public boolean deleteDownloadEntries(int state) {
        boolean result = false;

        String whereClause;
        String[] whereArgs;
        int rowCount;

        whereClause = Columns.DOWNLOAD_TASK_STATE + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ? ";
        whereArgs = new String[]{String.valueOf(state), User.getUid(mContext)};
        rowCount = delete(whereClause, whereArgs);

        result = rowCount > 0;

        return result;
    }

    /**
     * Sets only the etag of the row keyed by the entry's path and the current user; none of the
     * entry's other fields are written.
     */
    public boolean updateDownloadEntryEtag(DownloadEntry downloadEntry, final String etag) {
        String selection;
        String[] selectionArgs;
        int count;
        int result = 0;
        selection = Columns.DOWNLOAD_TASK_PATH + " = ? AND " + Columns.DOWNLOAD_TASK_UID + " = ?";
        selectionArgs = new String[]{downloadEntry.pathOrCopyRef, User.getUid(mContext)};
        Logger.d(TAG, "updateDownloadEntryEtag: " + selectionArgs[0] + ", " + selectionArgs[1]);
        ContentValues values = new ContentValues();
        values.put(Columns.DOWNLOAD_TASK_ETAG, etag);
        count = update(values, selection, selectionArgs);
        if (count > 0) {
            result = 1;
        }

        if (result == 0) {
            return false;
        } else {
            return true;
        }

    }
}
