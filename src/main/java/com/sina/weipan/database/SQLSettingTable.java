/*
 * Provides a per-user key/value store for app settings in "setting_table", with values kept as
 * text. Reads and writes always pair the key with the signed-in user's uid. getSettingValue falls
 * back to a default and writes that default back, so the next read finds it. setSettingValue
 * relies on replace together with the unique index on key and uid to overwrite an existing value.
 * resetBackupSettings deletes a fixed group of backup keys for the current user.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sina.weipan.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLSettingTable extends SQLTable {
    private static final String TABLE_NAME = "setting_table";
    private static final String INDEX_NAME = "setting_key_uid";

    public static final class Columns {
        public static final String SETTING_KEY = "setting_key";
        public static final String SETTING_VALUE = "setting_value";
        public static final String SETTING_UID = "uid";
    }

    /**
     * Key names stored in setting_key; resetBackupSettings writes three of them straight into its
     * SQL text, so renaming one changes which rows it deletes.
     */
    public static final String SETTING_BAKCUP_SWITCH = "isToogled";
    public static final String SETTING_BACKUP_PHOTO = "photoToogled";
    public static final String SETTING_BAKCUP_VIDEO = "videoToogled";
    public static final String SETTING_BAKCUP_MODE = "backupMode";
    public static final String SETTING_BAKCUP_ADDSPACE = "bakcupAddSpace";



    public SQLSettingTable(Context context) {
        super(context);
    }

    private static final class Holder {
        public static SQLSettingTable INSTANCE = null;
    }

    public synchronized static SQLSettingTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLSettingTable(context);
        }
        return Holder.INSTANCE;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    protected String getUniqueIndex() {
        // When this index is in place, replace in setSettingValue swaps out the row with the same
        // key and uid instead of adding a second one. toCreateIndex prefixes this clause with
        // INDEX_NAME.
        return " ON " + TABLE_NAME + " (" + Columns.SETTING_KEY + " DESC, " + Columns.SETTING_UID + " DESC)";
    }

    @Override
    public String getIndexName() {
        return INDEX_NAME;
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(BaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.SETTING_KEY, "TEXT");
        map.put(Columns.SETTING_VALUE, "TEXT");
        map.put(Columns.SETTING_UID, "TEXT");
        return map;
    }

    @Override
    protected String[] getColumnArray() {
        String[] columnArray = new String[]{
                BaseColumns._ID,
                Columns.SETTING_KEY,
                Columns.SETTING_VALUE,
                Columns.SETTING_UID,
        };
        return columnArray;
    }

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


    /**
     * Get setting value
     *
     * @param key          setting key
     * @param defaultValue default value
     * @return value string
     */
    public String getSettingValue(String key, String defaultValue) {
        String value = null;
        Cursor cursor = null;
        try {
            String selection = Columns.SETTING_KEY + " =? AND " + Columns.SETTING_UID + " =? ";
            // The Uri overload is called with null; SQLTable ignores the Uri. Only the first
            // matching row is read.
            cursor = query(null, selection, new String[]{key, User.getUid(mContext)}, null);
            if (cursor != null && cursor.moveToNext()) {
                int columnValueIndex = cursor.getColumnIndex(Columns.SETTING_VALUE);
                value = cursor.getString(columnValueIndex);
            }
        } catch (Exception e) {
            // A failed query is printed and swallowed, leaving value null, so the default below is
            // used.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null and empty both count as missing. For example, an unset "backupMode" read with
        // default "1" stores "1" for this user and returns "1". A default of null or empty is
        // stored as given and returned.
        if (TextUtils.isEmpty(value)) {
            setSettingValue(key, defaultValue);
            value = defaultValue;
        }
        return value;
    }

    public void setSettingValue(String key, String value) {
        try {
            String uid = User.getUid(mContext);
            // With no signed-in uid nothing is stored, so getSettingValue keeps returning the
            // default without saving it.
            if (!TextUtils.isEmpty(uid)) {
                ContentValues values = new ContentValues();
                values.put(Columns.SETTING_KEY, key);
                values.put(Columns.SETTING_VALUE, value);
                values.put(Columns.SETTING_UID, User.getUid(mContext));
                replace(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete some settings ;
     */
    public void resetBackupSettings() {

        // Removes the photo, video and mode keys for this user only; the switch and added-space
        // keys keep their values. A later getSettingValue for a removed key returns and stores its
        // default again.
        String deleteWhere = Columns.SETTING_UID + " =? AND (" + Columns.SETTING_KEY + " IN ('"
                + SETTING_BACKUP_PHOTO + "', '" + SETTING_BAKCUP_VIDEO + "', '"
                + SETTING_BAKCUP_MODE + "') )";
        String[] whereArgs = new String[]{User.getUid(mContext)};
        delete(deleteWhere, whereArgs);
    }

}
