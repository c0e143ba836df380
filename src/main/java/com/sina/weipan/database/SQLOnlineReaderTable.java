/*
 * Keeps, for each user and ref, a count and a last reading position, stored in text columns and
 * read back as integers. insertVdiskOnlineData creates a row with position 0, and
 * updateVdiskOnlineData moves the position for one ref. resetVdiskOnlineData sets every position
 * of the current user back to 0. selectVdiskOnlineData returns count and position as a two-element
 * array. Each of these methods scopes its rows by the uid that User.getUid returns when it is
 * called.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.User;
import com.ixsalix.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 在线阅读数据存储
 *
 */
public class SQLOnlineReaderTable extends SQLTable {

    private static final String TAG = SQLOnlineReaderTable.class.getSimpleName();
    
    public SQLOnlineReaderTable(Context context) {
        super(context);
    }

    private static final class Holder {
        public static SQLOnlineReaderTable INSTANCE = null;
    }

    /**
     * The instance is created lazily under the class lock; the Context from the first call is held
     * in a static field and kept from then on.
     */
    public static synchronized SQLOnlineReaderTable getInstance(Context context) {
        if (Holder.INSTANCE == null) {
            Holder.INSTANCE = new SQLOnlineReaderTable(context);
        }
        
        return Holder.INSTANCE;
    }
    
    public static final class Columns {
        
        public static final String ONLINE_READER_REF = "ref";
        public static final String ONLINE_READER_COUNT = "count";
        public static final String ONLINE_READER_LAST_POSITION = "position";
        public static final String ONLINE_READER_UID = "uid";
    }

    private static final String TABLE_NAME = "vdisk_online_table";
    
    
    @Override
    public String getIndexName() {
        return null; // not implement currently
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
    protected Map<String, String> getColumnMapping() {
        // The _id key has no constant in Columns, so it is named literally here and in
        // getColumnArray.
        Map<String, String> columnMap = new LinkedHashMap<String, String>();
        // _id
        columnMap.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        // ref
        columnMap.put(Columns.ONLINE_READER_REF, "TEXT");
        // count
        columnMap.put(Columns.ONLINE_READER_COUNT, "TEXT");
        // position
        columnMap.put(Columns.ONLINE_READER_LAST_POSITION, "TEXT");
        // uid
        columnMap.put(Columns.ONLINE_READER_UID, "TEXT");

        return columnMap;
    }

    @Override
    protected String[] getColumnArray() {

        return new String[] {"_id", 
                Columns.ONLINE_READER_REF, 
                Columns.ONLINE_READER_COUNT,
                Columns.ONLINE_READER_LAST_POSITION,
                Columns.ONLINE_READER_UID };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //没有版本升级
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
    public int update(ContentValues values, String where, String[] whereArgs) {
        return super.update(values, where, whereArgs);
    }
    @Override
    public int delete(String where, String[] selectionArgs) {
        return super.delete(where, selectionArgs);
    }

    /**
     * 插入在线阅读数据
     * @param ref
     * @param count
     * @return
     */
    public boolean insertVdiskOnlineData(String ref, int count){
        // count and position are put as integers into TEXT columns; SQLite's text affinity stores
        // them as text, and getInt reads them back as numbers.
        ContentValues values = new ContentValues();
        values.put(Columns.ONLINE_READER_REF, ref);
        values.put(Columns.ONLINE_READER_COUNT, count);
        values.put(Columns.ONLINE_READER_LAST_POSITION, 0);
        values.put(Columns.ONLINE_READER_UID, User.getUid(mContext));
        // Returns true when replace yields a positive row id.
        long ret = replace(values);
        return ret >0; 
    }
    
    /**
     * 更新在线阅读数据
     * @param ref
     * @param position
     */
    public void updateVdiskOnlineData(String ref, int position){
        Logger.d(TAG, position+"ref:"+ref);
        // Only the current user's row for this ref changes, and nothing happens if no such row
        // exists; the log line shows the position followed by the ref.
        String whereClause = Columns.ONLINE_READER_REF + " =? AND "+Columns.ONLINE_READER_UID+" =? ";
        String[] whereArgs = new String[]{ref,User.getUid(mContext)}; 
        ContentValues values = new ContentValues();
        values.put(Columns.ONLINE_READER_LAST_POSITION, position);
        update(values, whereClause,whereArgs);
    }
    
    /**
     * 重置当前用户的阅读位置
     */
    public void resetVdiskOnlineData(){
        // Every ref of the current user goes back to position 0, while the counts are kept.
        String whereClause = Columns.ONLINE_READER_UID + " = ? ";
        String[] whereArgs = new String[]{User.getUid(mContext)}; 
        ContentValues values = new ContentValues();
        values.put(Columns.ONLINE_READER_LAST_POSITION, 0);
        update(values, whereClause,whereArgs);
    }
   
    /**
     * 查询在线阅读数据
     * @param ref
     * @return 返回其中一列数据
     */
    public Integer[] selectVdiskOnlineData(String ref) throws IllegalArgumentException{
        String selection  = Columns.ONLINE_READER_REF + "=? AND "+Columns.ONLINE_READER_UID+"=? ";
        String[] selectionArgs = new String[] {ref, User.getUid(mContext)};
        Integer[] result = null;
        // Uses SQLTable's four-argument query overload rather than the three-argument one
        // overridden above.
        Cursor cursor = query(null, selection, selectionArgs, null);
        // Only the first matching row is read. For example, a stored count "120" and position "37"
        // give {120, 37}, and no match gives null.
        if(cursor!= null && cursor.moveToFirst()){
            result = new Integer[2];
            int count = cursor.getInt(cursor
                    .getColumnIndexOrThrow(Columns.ONLINE_READER_COUNT));
            int position = cursor.getInt(cursor
                    .getColumnIndexOrThrow(Columns.ONLINE_READER_LAST_POSITION));
            Logger.d(TAG, "position:"+position+"=="+"count:"+count);
            // The cursor is closed on both the found and the not-found paths before the method
            // returns.
            cursor.close();
            result[0] = count; 
            result[1] = position; 
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
