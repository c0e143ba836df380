/*
 * Keeps search words per uid and type in the search_word table through Room. Insert and delete
 * each run one adapter statement inside a transaction. clearSearchWords deletes all rows of one
 * uid and type with a shared prepared statement. observeSearchWords exposes a Flowable that reruns
 * its query, with higher keys first, whenever search_word changes. The insert SQL, the bind order
 * and the cursor mapping all follow the column order pkey, word, uid, type, and they must change
 * together.
 */
package com.sina.vdisk2.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sina.vdisk2.db.entity.SearchWord;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchWordDaoImpl implements SearchWordDao {
    private final RoomDatabase database;

    /**
     * Insert statement using OR REPLACE, so inserting a word whose pkey already exists overwrites
     * that row.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Deletes by primary key only; the word, uid and type of the passed entity are ignored.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Compiled once and lent out through acquire and release, so repeated clears reuse one
     * statement instead of preparing the SQL each time.
     */
    private final SharedSQLiteStatement deleteByUidAndTypeStatement;

    public SearchWordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SearchWord>(database) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `search_word`(`pkey`,`word`,`uid`,`type`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, SearchWord value) {
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
                if (value.getWord() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWord());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUid());
                }
                // type is a primitive int, so it is always bound as a number and never as NULL.
                stmt.bindLong(4, value.getType());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SearchWord>(database) {
            public String createQuery() {
                return "DELETE FROM `search_word` WHERE `pkey` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, SearchWord value) {
                // A null pkey binds NULL, and pkey = NULL matches no row, so deleting a word
                // without a key removes nothing.
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
            }
        };
        this.deleteByUidAndTypeStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                String _query = "DELETE FROM search_word WHERE uid=? AND type=?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            public String createQuery() {
                String _query = "DELETE FROM search_word WHERE uid=?";
                return _query;
            }
        };
    }

    @Override
    public void delete(SearchWord word) {
        database.beginTransaction();
        try {
            // The count of deleted rows that handle returns is discarded.
            deletionAdapter.handle(word);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(SearchWord word) {
        database.beginTransaction();
        try {
            // Unlike the ad config insert, the new row id is not returned to the caller.
            insertionAdapter.insert(word);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clearSearchWords(String uid, int type) {
        // Acquired before the transaction begins and released in finally after endTransaction, so
        // the shared statement goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteByUidAndTypeStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // A null uid binds NULL, which uid=? never matches, so nothing is deleted.
            if (uid == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uid);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, type);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByUidAndTypeStatement.release(_stmt);
        }
    }

    @Override
    public Flowable<List<SearchWord>> observeSearchWords(String uid, int type) {
        // Example: rows with pkey 3, 7 and 5 for the same uid and type are emitted in the order 7,
        // 5, 3.
        final String _sql = "SELECT * FROM search_word WHERE uid=? AND type=? ORDER BY pkey DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        // The statement bound above is shared by every rerun that Room triggers after a write to
        // search_word, so it is released only by finalize, not after each query.
        return RxRoom.createFlowable(database, new String[]{"search_word"}, new Callable<List<SearchWord>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            public List<SearchWord> call() throws Exception {
                // Each rerun opens a fresh cursor and closes it in finally, even if a column
                // lookup throws.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("pkey");
                    final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final List<SearchWord> _result = new ArrayList<SearchWord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchWord _item;
                        final Long _tmpPkey;
                        // A null key is kept as null instead of being read as 0 by getLong.
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpWord;
                        _tmpWord = _cursor.getString(_cursorIndexOfWord);
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item = new SearchWord(_tmpPkey, _tmpWord, _tmpUid, _tmpType);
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
