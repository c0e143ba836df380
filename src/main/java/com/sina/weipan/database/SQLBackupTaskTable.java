/*
 * Keeps per-user records of automatic photo and video backups, with one row per source file,
 * target folder and user, marked "0" for done or "-1" for failed. insertBackupSuccessData records
 * a finished upload. updateBackupFailedData records a failure or bumps an existing one and pushes
 * its retry time back ten minutes per failure. selectBackupFailedData returns only failed rows
 * whose retry time has passed, largest file first. Every read and write is limited to the user id
 * from User.getUid, and the raw query and write calls are handed to SQLTable.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.sina.VDisk.R;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.TypeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLBackupTaskTable extends SQLTable {

    /**
     * Column names. _id comes from BaseColumns and the rest are plain strings. Every column except
     * _id is declared TEXT, so numbers written here are stored and compared as text unless a query
     * casts them.
     */
    public static final class Columns {
        public static final String BACKUP_ID = BaseColumns._ID;

        public static final String BACKUP_FILENAME = "_filename";

        public static final String BACKUP_FILEPATH = "_filepath";

        public static final String BACKUP_FILESIZE = "_filesize";

        public static final String BACKUP_TYPE = "_type";

        /**
         * Holds "0" for a finished backup and "-1" for a failed one; the selects and the failure
         * lookup match on these exact values.
         */
        public static final String BACKUP_STATE = "_backup_state";

        public static final String BACKUP_TARGET_PATH = "_backup_path";

        public static final String BACKUP_CTIME = "_ctime";

        public static final String BACKUP_UID = "uid";

        /**
         * Epoch milliseconds before which a failed row is not offered for retry; success rows
         * store 0 here.
         */
        public static final String BACKUP_EXPIRES = "expires";

        /**
         * Number of failed attempts so far, which multiplies the retry delay in
         * updateBackupFailedData.
         */
        public static final String BACKUP_FAILED_TIMES = "failed_times";
    }

    private static final String TABLE_NAME = "backup_task_table";
    private static final String INDEX_NAME = "backup_task_index";

    /**
     * Filled lazily by getInstance and kept in a static field, so the Context of the first call is
     * the one retained.
     */
    private static final class Holder {
        public static SQLBackupTaskTable INSTANCE = null;
    }

    public SQLBackupTaskTable(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads cannot both see null and build two tables; later calls ignore
     * their Context argument. The constructor is public, so this is a shared instance rather than
     * the only one possible.
     */
    public static synchronized SQLBackupTaskTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLBackupTaskTable(context);
        }

        return Holder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String getIndexName() {
        return INDEX_NAME;
    }

    @Override
    protected String getUniqueIndex() {
        // Unique over source path, target folder and user, so one file can have a row per target
        // folder for each user.
        return " ON " + getName() + " (_filepath, _backup_path, uid)";
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        // LinkedHashMap keeps insertion order, so the columns come out in the order listed here.
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        mapping.put(Columns.BACKUP_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        mapping.put(Columns.BACKUP_FILENAME, "TEXT");
        mapping.put(Columns.BACKUP_FILEPATH, "TEXT");
        mapping.put(Columns.BACKUP_FILESIZE, "TEXT");
        mapping.put(Columns.BACKUP_TYPE, "TEXT");
        mapping.put(Columns.BACKUP_STATE, "TEXT");
        mapping.put(Columns.BACKUP_TARGET_PATH, "TEXT");
        mapping.put(Columns.BACKUP_UID, "TEXT");
        mapping.put(Columns.BACKUP_CTIME, "TEXT");
        mapping.put(Columns.BACKUP_EXPIRES, "TEXT");
        mapping.put(Columns.BACKUP_FAILED_TIMES, "TEXT");

        return mapping;
    }

    @Override
    protected String[] getColumnArray() {
        // Projection in the same order as getColumnMapping.
        final String[] array = {
                Columns.BACKUP_ID, Columns.BACKUP_FILENAME, Columns.BACKUP_FILEPATH, Columns.BACKUP_FILESIZE, Columns.BACKUP_TYPE, Columns.BACKUP_STATE, Columns.BACKUP_TARGET_PATH, Columns.BACKUP_UID, Columns.BACKUP_CTIME,
                Columns.BACKUP_EXPIRES, Columns.BACKUP_FAILED_TIMES
        };
        return array;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For databases at version 38 or below, the old backup_table is dropped and the older
        // success table is renamed into this one, which then gets the two retry columns. All four
        // statements share one try block, so if one throws, the ones after it are skipped and the
        // error is only printed.
        if (oldVersion <= 38) {
            try {
                //删除旧表：backup_table
                String sqlDrop = "DROP TABLE IF EXISTS backup_table ";
                db.execSQL(sqlDrop);
                //更改表名
                String sql1 = "ALTER TABLE backup_success_table RENAME TO " + getName();
                db.execSQL(sql1);
                //增加列
                String sql4 = "ALTER TABLE " + getName() + " ADD COLUMN expires TEXT";
                db.execSQL(sql4);
                String sql5 = "ALTER TABLE " + getName() + " ADD COLUMN failed_times TEXT";
                db.execSQL(sql5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //TABLE OPERATION

    //查询
    @Override
    public Cursor query(String selection, String[] selectionArgs, String sortOrder) {
        // These overrides pass straight to SQLTable; the helpers below go through them for every
        // read and write.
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
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return super.update(values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return super.delete(selection, selectionArgs);
    }

    /**
     * insert:插入新的数据
     *
     * @param filename
     * @param filePath
     * @param size
     * @param type
     * @return boolean
     * @Title: insertBackupSuccessData
     */
    public boolean insertBackupSuccessData(final String filename, final String filePath, final long size, final int type) {
        boolean result = false;

        try {
            // 1.数据库准备
            ContentValues cv = new ContentValues();
            cv.put(Columns.BACKUP_FILENAME, filename);
            cv.put(Columns.BACKUP_FILEPATH, filePath);
            cv.put(Columns.BACKUP_FILESIZE, size);
            cv.put(Columns.BACKUP_TYPE, type);
            cv.put(Columns.BACKUP_STATE, "0");        // 0是成功，-1是失败
            cv.put(Columns.BACKUP_CTIME, System.currentTimeMillis());
            cv.put(Columns.BACKUP_UID, User.getUid(mContext));
            // The retry fields are zeroed, since they only matter for rows whose state is "-1".
            cv.put(Columns.BACKUP_FAILED_TIMES, Integer.valueOf(0));
            cv.put(Columns.BACKUP_EXPIRES, Integer.valueOf(0));

            // Type 0 targets the photo folder and type 1 the video folder; any other type writes
            // no target path at all.
            switch (type) {
                case 0:
                    cv.put(Columns.BACKUP_TARGET_PATH, mContext.getString(R.string.auto_backup_photo_dir));
                    break;
                case 1:
                    cv.put(Columns.BACKUP_TARGET_PATH, mContext.getString(R.string.auto_backup_video_dir));
                    break;
                default:
                    break;
            }

            // 2.插入数据库
            if (replace(cv) != -1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 增加失败的次数，可以在前面插入进行判断是否应该上传，并且根据次数判断等待时间
     *
     * @param task
     * @return boolean
     */
    public boolean updateBackupFailedData(UploadTask task) {
        boolean result = false;

        // First looks for an existing failed row for this user and source path.
        String selection = Columns.BACKUP_STATE + " = -1 AND " + Columns.BACKUP_UID + " =?  AND " + Columns.BACKUP_FILEPATH + " =? ";
        String[] selectionArgs = {User.getUid(mContext), task.srcPath};

        Cursor cursor = query(selection, selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int times = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.BACKUP_FAILED_TIMES));

                ContentValues values = new ContentValues();
                // Each failure adds ten minutes to the wait. For example, a row with 2 failures
                // becomes 3 and gets expires = now + 3 × 600,000 ms, which is now plus 30 minutes.
                ++times;
                values.put(Columns.BACKUP_FAILED_TIMES, Integer.valueOf(times));
                values.put(Columns.BACKUP_EXPIRES, Long.valueOf(System.currentTimeMillis() + 1000 * 60 * 10 * times));

                // The update matches on user and path only, without the state test used by the
                // lookup, so it changes every row for this file and user.
                selection = Columns.BACKUP_UID + " =?  AND " + Columns.BACKUP_FILEPATH + " =? ";
                selectionArgs = new String[]{User.getUid(mContext), task.srcPath};

                int nID = update(values, selection, selectionArgs);

                if (nID > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                // No failed row exists yet, so one is written with a count of 1 and a ten-minute
                // wait. Type and target folder come from whether the path is recognised as an
                // image, and anything else is treated as video.
                ContentValues cv = new ContentValues();
                cv.put(Columns.BACKUP_FILENAME, task.filename);
                cv.put(Columns.BACKUP_FILEPATH, task.srcPath);
                cv.put(Columns.BACKUP_FILESIZE, task.fileSize);
                cv.put(Columns.BACKUP_STATE, "-1");        // 0是成功，-1是失败
                cv.put(Columns.BACKUP_CTIME, System.currentTimeMillis());
                cv.put(Columns.BACKUP_UID, User.getUid(mContext));
                cv.put(Columns.BACKUP_FAILED_TIMES, Integer.valueOf(1));
                cv.put(Columns.BACKUP_EXPIRES, Long.valueOf(System.currentTimeMillis() + 1000L * 60 * 10));

                if (TypeUtils.isImageFile(task.srcPath)) {
                    cv.put(Columns.BACKUP_TYPE, 0);
                    cv.put(Columns.BACKUP_TARGET_PATH, mContext.getString(R.string.auto_backup_photo_dir));
                } else {
                    cv.put(Columns.BACKUP_TYPE, 1);
                    cv.put(Columns.BACKUP_TARGET_PATH, mContext.getString(R.string.auto_backup_video_dir));
                }

                // Here success requires a positive row id, whereas insertBackupSuccessData only
                // rejects -1.
                long nID = replace(cv);

                if (nID > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            // An exception leaves result false, and the cursor is still closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }
        }

        return result;
    }

    /**
     * 根据类型查询
     *
     * @param type
     * @return Cursor
     * @Title: selectBackupTaskData
     */
    public Cursor selectBackupTaskData(int type) {
        // Type 0 returns photo rows, 1 video rows and 2 all rows of the current user, whatever
        // their state; any other type returns null. The caller owns the returned cursor and must
        // close it.
        Cursor cursor = null;

        switch (type) {
            case 0: {
                // 图片
                String selection = Columns.BACKUP_UID + " =? AND " + Columns.BACKUP_TYPE + " =? ";
                String[] selectionArgs = {User.getUid(mContext), "0"};
                cursor = query(selection, selectionArgs, null);
                break;
            }
            case 1: {
                // 视频
                String selection = Columns.BACKUP_UID + " =? AND " + Columns.BACKUP_TYPE + " =? ";
                String[] selectionArgs = {User.getUid(mContext), "1"};
                cursor = query(selection, selectionArgs, null);

                break;
            }
            case 2: {
                // 所有
                String selection = Columns.BACKUP_UID + " =? ";
                String[] selectionArgs = {User.getUid(mContext)};
                cursor = query(selection, selectionArgs, null);
                break;
            }
            default:
                break;
        }

        return cursor;
    }

    /**
     * 查询Backup失败的数据，按filesize大到小排列
     *
     * @return Cursor
     * @Title: selectBackupFailedData
     */
    public Cursor selectBackupFailedData(int type) {
        Cursor cursor = null;
        // filesize is TEXT, so the cast makes the order numeric. For sizes "900" and "10000", this
        // puts 10000 first, whereas a text sort would put "900" first.
        String sortOrder = "CAST(" + Columns.BACKUP_FILESIZE + " AS INTEGER) DESC";
        switch (type) {
            case 0: {
                // 图片
                String selection = Columns.BACKUP_UID + " =?  AND " + Columns.BACKUP_STATE + " = ? " + " AND " + Columns.BACKUP_EXPIRES + "<? AND " + Columns.BACKUP_TYPE + " =?";
                String[] selectionArgs = {User.getUid(mContext), String.valueOf(-1), String.valueOf(System.currentTimeMillis()), String.valueOf(0)};
                cursor = query(selection, selectionArgs, sortOrder);
                break;
            }
            case 1: {
                // 视频
                String selection = Columns.BACKUP_UID + " =?  AND " + Columns.BACKUP_STATE + " = ? " + " AND " + Columns.BACKUP_EXPIRES + "<? AND " + Columns.BACKUP_TYPE + " =?";
                String[] selectionArgs = {User.getUid(mContext), String.valueOf(-1), String.valueOf(System.currentTimeMillis()), String.valueOf(1)};
                cursor = query(selection, selectionArgs, sortOrder);
                break;
            }
            case 2: {
                // 图片和视频
                String selection = Columns.BACKUP_UID + " =?  AND " + Columns.BACKUP_STATE + " = ? " + " AND " + Columns.BACKUP_EXPIRES + "<?";
                String[] selectionArgs = {User.getUid(mContext), String.valueOf(-1), String.valueOf(System.currentTimeMillis())};
                cursor = query(selection, selectionArgs, sortOrder);
                break;
            }
            default:
                break;
        }

        return cursor;
    }

    /**
     * 根据UploadTask删除数据
     *
     * @param task
     * @return void
     */
    public void deleteBackupData(UploadTask task) {
        // Matches on path and current user, so rows of every state for that file are removed.
        String selection = Columns.BACKUP_UID + " =?  AND " + Columns.BACKUP_FILEPATH + " =? ";
        String[] selectionArgs = {User.getUid(mContext), task.srcPath};
        delete(selection, selectionArgs);
    }
}
