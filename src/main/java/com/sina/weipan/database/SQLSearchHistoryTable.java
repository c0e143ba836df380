/*
 * Stores search terms per user and per search source in "search_history_table", for showing and
 * clearing recent searches. insertOrUpdateSearchHistoryData writes a term with the current
 * millisecond time through replace. Because of the UNIQUE constraint on text, source and uid,
 * repeating a search replaces the old row instead of adding a duplicate. getSearchHistoryList
 * reads the newest terms for one source and the current user, with a row limit, and
 * clearHistoryDataBySource wipes one source for that user.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.weipan.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLSearchHistoryTable extends SQLTable {

    public SQLSearchHistoryTable(Context context) {
        super(context);
    }

    private static final class Holder {
        public static SQLSearchHistoryTable INSTANCE = null;
    }

    public synchronized static SQLSearchHistoryTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLSearchHistoryTable(context);
        }
        return Holder.INSTANCE;
    }

    public static final class Columns {
        public static final String SEARCH_TEXT = "search_text";
        public static final String SEARCH_LTIME = "search_ltime";
        // record from where to search
        public static final String SEARCH_SOURCE = "search_source";

        public static final String SEARCH_UID = "search_uid";
    }

    private static final String TABLE_NAME = "search_history_table";

    @Override
    protected Map<String, String> getColumnMapping() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(BaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put(Columns.SEARCH_TEXT, "TEXT");
        map.put(Columns.SEARCH_LTIME, "TEXT");
        map.put(Columns.SEARCH_SOURCE, "TEXT");
        map.put(Columns.SEARCH_UID, "TEXT");
        return map;
    }

    @Override
    protected String[] getColumnArray() {
        String[] columnArray = new String[]{
                BaseColumns._ID,
                Columns.SEARCH_TEXT,
                Columns.SEARCH_LTIME,
                Columns.SEARCH_SOURCE,
                Columns.SEARCH_UID,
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

    /**
     * toCreateQuery appends this clause after the column list. Under it, SQLite's REPLACE deletes
     * an existing row with the same text, source and uid and inserts a fresh one, so a repeated
     * search shows once, with a new _id and time.
     */
    @Override
    protected String getUniqueConstraint() {
        return " UNIQUE(" + Columns.SEARCH_TEXT + " , " + Columns.SEARCH_SOURCE + " , "
                + Columns.SEARCH_UID + ") ";
    }

    @Override
    public String getIndexName() {
        return null;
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
    public Cursor query(String selection, String[] selectionArgs, String sortOrder,
                        String limit) {
        return super.query(selection, selectionArgs, sortOrder, limit);
    }

    @Override
    public long replace(ContentValues values) {
        return super.replace(values);
    }

    /**
     * Example: limit 10 and module "file" yield the limit string "10" and the arguments {"file",
     * uid}. search_ltime is a TEXT column, so the CAST makes the sort numeric and puts the latest
     * millisecond value first. The caller must close the cursor.
     */
    public Cursor getSearchHistoryList(int limit, String module) {
        String selectedStr = Columns.SEARCH_SOURCE + " =? AND "
                + Columns.SEARCH_UID + " =? ";
        String[] selectionArgs = {String.valueOf(module), String.valueOf(User.getUid(mContext))};
        String sortOrder = "CAST(" + Columns.SEARCH_LTIME + " AS INTEGER) DESC ";
        String limitStr = limit + "";
        return query(selectedStr, selectionArgs, sortOrder, limitStr);
    }

    public boolean insertOrUpdateSearchHistoryData(String searchText, String module) {
        boolean isInsert = false;
        // A null or empty term writes nothing and returns false.
        if (!TextUtils.isEmpty(searchText)) {
            ContentValues value = new ContentValues();
            value.put(Columns.SEARCH_TEXT, searchText);
            // Wall-clock milliseconds, used as the recency key when listing.
            value.put(Columns.SEARCH_LTIME, System.currentTimeMillis());
            value.put(Columns.SEARCH_SOURCE, module);
            value.put(Columns.SEARCH_UID, User.getUid(mContext));
            // replace returns the new row id, or -1 when it fails, so only a positive id counts as
            // success.
            long id = replace(value);
            if (id > 0) {
                isInsert = true;
            }
        }
        return isInsert;
    }

    /**
     * Deletes only the given source's terms for the current user; other sources and users keep
     * theirs.
     */
    public void clearHistoryDataBySource(String module) {
        String selectedStr = Columns.SEARCH_SOURCE + " =? AND "
                + Columns.SEARCH_UID + " =? ";
        String[] selectionArgs = {module, User.getUid(mContext)};
        delete(selectedStr, selectionArgs);
    }

}
