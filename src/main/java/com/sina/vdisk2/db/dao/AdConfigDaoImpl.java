/*
 * Stores and reads ad_config rows through Room. The constructor prepares an insertion adapter that
 * maps an AdConfig onto the table's four columns, and insert writes one entity inside a
 * transaction. The two queries select the rows that match a uid and an ad spot. queryAdConfig
 * reads once on the calling thread, while observeAdConfig returns a Flowable that reruns the same
 * bound query whenever Room reports that ad_config changed. Both readers turn each cursor row back
 * into an AdConfig with the same column-to-field mapping, so a column change must be made in the
 * insert SQL, in bind and in both loops together.
 */
package com.sina.vdisk2.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sina.vdisk2.db.entity.AdConfig;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AdConfigDaoImpl implements AdConfigDao {
    /**
     * Room database that supplies the queries and transactions, shared by every method here.
     */
    private final RoomDatabase database;

    /**
     * Reusable insert statement; because of OR REPLACE, a row whose _id already exists is removed
     * and rewritten instead of raising a conflict error.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public AdConfigDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AdConfig>(database) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `ad_config`(`_id`,`uid`,`ad_spot`,`show`) VALUES (?,?,?,?)";
            }

            // Fills the four placeholders in column order; nullable fields are bound as SQL NULL
            // rather than failing on unboxing.
            public void bind(SupportSQLiteStatement stmt, AdConfig value) {
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUid());
                }
                if (value.getAdSpot() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAdSpot());
                }
                // SQLite has no boolean type, so show is stored as an integer: true binds 1 and
                // false binds 0.
                final int _tmp;
                _tmp = value.getShow() ? 1 : 0;
                stmt.bindLong(4, _tmp);
            }
        };
    }

    @Override
    public List<AdConfig> queryAdConfig(String uid, String adSpot) {
        // In SQL, = never matches NULL, so a null uid or adSpot bound below yields an empty list,
        // not the rows whose columns are null.
        final String _sql = "SELECT * FROM ad_config WHERE uid =? AND ad_spot = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (adSpot == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, adSpot);
        }
        // Runs synchronously on the caller's thread.
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up once by name; a missing column throws before any row
            // is read, and the finally block still closes the cursor and releases the statement.
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfAdSpot = _cursor.getColumnIndexOrThrow("ad_spot");
            final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
            // Capacity is the row count; an empty result returns an empty list, never null.
            final java.util.List<AdConfig> _result = new java.util.ArrayList<AdConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdConfig _item;
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpAdSpot;
                _tmpAdSpot = _cursor.getString(_cursorIndexOfAdSpot);
                final boolean _tmpShow;
                // Any nonzero stored value reads as true, so 1 maps back to true and 0 maps to
                // false.
                _tmpShow = _cursor.getInt(_cursorIndexOfShow) != 0;
                _item = new AdConfig(_tmpPkey,_tmpUid,_tmpAdSpot,_tmpShow);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(AdConfig data) {
        long _result;
        // The write commits only if setTransactionSuccessful is reached; an exception skips that
        // call, and endTransaction then rolls back.
        database.beginTransaction();
        try {
            // Returns the row id of the written row, taken from the insert statement's result.
            _result = insertionAdapter.insertAndReturnId(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public Flowable<List<AdConfig>> observeAdConfig(String uid, String adSpot) {
        final String _sql = "SELECT * FROM ad_config WHERE uid =? AND ad_spot = ?";
        // The statement is bound once here and reused for every emission, so it is not released
        // after each query but only when the callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (adSpot == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, adSpot);
        }
        // Room reruns call whenever a write touches ad_config and emits the new list, so
        // subscribers see the first result and then each later change.
        return RxRoom.createFlowable(database, new String[]{"ad_config"}, new Callable<List<AdConfig>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<AdConfig> call() throws Exception {
                // Unlike queryAdConfig, only the cursor is closed here, because the statement must
                // stay usable for the next rerun.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfAdSpot = _cursor.getColumnIndexOrThrow("ad_spot");
                    final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
                    final List<AdConfig> _result = new ArrayList<>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AdConfig _item;
                        final Long _tmpPkey;
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final String _tmpAdSpot;
                        _tmpAdSpot = _cursor.getString(_cursorIndexOfAdSpot);
                        final boolean _tmpShow;
                        _tmpShow = _cursor.getInt(_cursorIndexOfShow) != 0;
                        _item = new AdConfig(_tmpPkey,_tmpUid,_tmpAdSpot,_tmpShow);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
