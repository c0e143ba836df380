package net.sqlcipher.database;

/** Stand-in for SQLCipher (its native library can't load on the JVM): called around keying. */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
