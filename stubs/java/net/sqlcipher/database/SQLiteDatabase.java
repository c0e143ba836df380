package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher (its native library can't load on the JVM): hands every call on to
 * Android's SQLite. Nothing is encrypted; a file keeps the hash of its key in its application_id,
 * so a file opens only with the key it was made with, as with SQLCipher. ATTACH ... KEY and
 * sqlcipher_export() copy a database into a keyed one.
 */
public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private static final Pattern ATTACH_KEY = Pattern.compile(
            "(?is)\\s*ATTACH\\s+DATABASE\\s+'([^']*)'\\s+AS\\s+(\\w+)\\s+KEY\\s+'([^']*)'\\s*;?\\s*");
    private static final Pattern EXPORT = Pattern.compile(
            "(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*");

    /** Stand-in for SQLCipher's cursor factory; none is used. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Does nothing here; SQLCipher's loadLibs loads its native libraries, which must happen before
     * any open.
     */
    public static void loadLibs(Context context) {
    }

    static int keyId(String password) {
        // Setting the low bit keeps the id of a non-empty key from being 0, the id of an unkeyed
        // file; e.g. "b".hashCode() is 98, giving 99.
        return password == null || password.length() == 0 ? 0 : password.hashCode() | 1;
    }

    /** Opens (creating it if the flags say so) a database keyed with password. */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory,
            int flags, SQLiteDatabaseHook hook) {
        boolean exists = new File(path).exists() && new File(path).length() > 0;
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase
                .openDatabase(path, null, flags);
        SQLiteDatabase database = new SQLiteDatabase(db);
        if (hook != null) {
            hook.preKey(database);
        }
        if (!exists) {
            db.execSQL("PRAGMA application_id = " + keyId(password));
        } else if (database.applicationId("main") != keyId(password)) {
            db.close();
            throw new SQLiteException("file is encrypted or is not a database");
        }
        if (hook != null) {
            hook.postKey(database);
        }
        return database;
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, password, factory, flags, null);
    }

    private int applicationId(String schema) {
        Cursor c = db.rawQuery("PRAGMA " + schema + ".application_id", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Runs SQL that may carry SQLCipher's own statements (ATTACH ... KEY, sqlcipher_export). */
    public void rawExecSQL(String sql) {
        Matcher attach = ATTACH_KEY.matcher(sql);
        Matcher export = EXPORT.matcher(sql);
        if (attach.matches()) {
            // Attaching never checks the key: the attached file's application_id is overwritten
            // with the new key's id, while SQLCipher rejects a wrong key for an existing encrypted
            // file.
            db.execSQL("ATTACH DATABASE ? AS " + attach.group(2), new Object[] {attach.group(1)});
            db.execSQL("PRAGMA " + attach.group(2) + ".application_id = " + keyId(attach.group(3)));
        } else if (export.matches()) {
            exportTo(export.group(1));
        } else if (sql.trim().toUpperCase().startsWith("SELECT") || sql.trim().toUpperCase().startsWith("PRAGMA")) {
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
        } else {
            db.execSQL(sql);
        }
    }

    /** Copies the schema, rows and user_version of the main database into the attached one. */
    private void exportTo(String schema) {
        List<String[]> objects = new ArrayList<String[]>();
        Cursor c = db.rawQuery("SELECT type, name, sql FROM sqlite_master WHERE sql NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' ORDER BY type = 'table' DESC", null);
        try {
            while (c.moveToNext()) {
                objects.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        for (String[] object : objects) {
            String createSql = object[2].replaceFirst(
                    "(?is)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)",
                    "$1" + schema + ".");
            db.execSQL(createSql);
            if ("table".equals(object[0])) {
                db.execSQL("INSERT INTO " + schema + ".\"" + object[1] + "\" SELECT * FROM main.\"" + object[1] + "\"");
            }
        }
        db.execSQL("PRAGMA " + schema + ".user_version = " + db.getVersion());
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
