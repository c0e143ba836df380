/*
 * Persists the segments of an upload in upload_segment, keyed by uid and upload id, through Room.
 * insertSegments writes a list in one transaction and returns the row ids. update rewrites
 * segments by primary key, getSegments reads them back in segment_num order, getTotalUploadedBytes
 * sums their upload_bytes, and deleteSegments removes every segment of one upload. All reads run
 * synchronously on the caller's thread, and each write runs inside its own transaction, so a
 * failure part-way leaves no partial change. The column order in the insert SQL, in both bind
 * methods and in the cursor mapping must match.
 */
package com.sina.vdisk2.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sina.vdisk2.db.entity.UploadSegment;
import com.sina.vdisk2.db.entity.UploadTask;

import java.util.ArrayList;
import java.util.List;

public final class UploadSegmentDaoImpl implements UploadSegmentDao {
    private final RoomDatabase database;

    /**
     * Insert statement using OR FAIL: a constraint conflict, such as an existing _id, throws
     * instead of replacing the row.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Update statement that rewrites every column of the row selected by the entity's own _id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Shared delete statement for all segments of one uid and upload id, prepared once and reused
     * across calls.
     */
    private final SharedSQLiteStatement deleteByUidAndUploadIdStatement;

    public UploadSegmentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UploadSegment>(database) {
            public String createQuery() {
                return "INSERT OR FAIL INTO `upload_segment`(`_id`,`uid`,`upload_id`,`segment_num`,`uri`,`md5`,`status`,`offset`,`byte_count`,`upload_bytes`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds ten placeholders in column order. String fields may be null and are bound as
            // SQL NULL, while segment number, status, offset, byte count and uploaded bytes are
            // primitives and always bind as numbers.
            public void bind(SupportSQLiteStatement stmt, UploadSegment value) {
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
                if (value.getUploadId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUploadId());
                }
                stmt.bindLong(4, value.getSegmentNum());
                if (value.getUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUri());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMd5());
                }
                stmt.bindLong(7, value.getStatus());
                stmt.bindLong(8, value.getOffset());
                stmt.bindLong(9, value.getByteCount());
                stmt.bindLong(10, value.getUploadBytes());
            }
        };
        new EntityDeletionOrUpdateAdapter<UploadSegment>(database) {
            public String createQuery() {
                return "DELETE FROM `upload_segment` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, UploadSegment value) {
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<UploadTask>(database) {
            public String createQuery() {
                return "DELETE FROM `upload_task` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, UploadTask value) {
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UploadSegment>(database) {
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement with an exception,
                // which then rolls back the whole batch in update.
                return "UPDATE OR ABORT `upload_segment` SET `_id` = ?,`uid` = ?,`upload_id` = ?,`segment_num` = ?,`uri` = ?,`md5` = ?,`status` = ?,`offset` = ?,`byte_count` = ?,`upload_bytes` = ? WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, UploadSegment value) {
                // _id is also written in SET, with the same value it is matched on in WHERE, so
                // the row keeps its key.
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
                if (value.getUploadId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUploadId());
                }
                stmt.bindLong(4, value.getSegmentNum());
                if (value.getUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUri());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMd5());
                }
                stmt.bindLong(7, value.getStatus());
                stmt.bindLong(8, value.getOffset());
                stmt.bindLong(9, value.getByteCount());
                stmt.bindLong(10, value.getUploadBytes());
                // Placeholder 11 is the WHERE key; a null pkey binds NULL, which matches no row,
                // so that segment is not updated and adds 0 to the count.
                if (value.getPkey() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getPkey());
                }
            }
        };
        this.deleteByUidAndUploadIdStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                String _query = "DELETE FROM upload_segment WHERE uid = ? AND upload_id = ?";
                return _query;
            }
        };
    }

    @Override
    public Long[] insertSegments(List<UploadSegment> uploadSegmentList) {
        Long[] _result;
        database.beginTransaction();
        try {
            // Inserts each segment in list order and boxes the returned row ids into an array of
            // the same order; an empty list yields an empty array. If any insert fails,
            // setTransactionSuccessful is skipped and the segments already inserted in this call
            // are rolled back.
            _result = insertionAdapter.insertAndReturnIdsArrayBox(uploadSegmentList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public long getTotalUploadedBytes(String uid, String uploadId) {
        // Sums upload_bytes for one upload; for example, segments with 100 and 250 uploaded bytes
        // give 350. With no matching rows, SUM yields NULL rather than 0.
        final String _sql = "SELECT SUM(upload_bytes) AS total FROM upload_segment WHERE uid = ? AND upload_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (uploadId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uploadId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            // An aggregate without GROUP BY returns one row, so this branch is normally taken; the
            // 0 fallback applies only if the cursor is empty.
            if (_cursor.moveToFirst()) {
                // Reads position 0 because the query selects only the total column.
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<UploadSegment> getSegments(String uid, String uploadId) {
        // Rows come back ordered by segment_num regardless of insertion order; for example,
        // segments stored as 2, 0, 1 are returned as 0, 1, 2.
        final String _sql = "SELECT * FROM upload_segment WHERE uid = ? AND upload_id = ? ORDER BY segment_num";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null uid or uploadId binds NULL, and = never matches NULL, so the result is an empty
        // list.
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (uploadId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uploadId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are resolved once before the loop; a missing column throws, and the
            // finally block still closes the cursor and releases the statement.
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
            final int _cursorIndexOfSegmentNum = _cursor.getColumnIndexOrThrow("segment_num");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
            final int _cursorIndexOfByteCount = _cursor.getColumnIndexOrThrow("byte_count");
            final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
            final java.util.List<UploadSegment> _result = new java.util.ArrayList<UploadSegment>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UploadSegment _item;
                final Long _tmpPkey;
                // A null key is kept as null, since getLong would read it as 0.
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpUploadId;
                _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                final int _tmpSegmentNum;
                _tmpSegmentNum = _cursor.getInt(_cursorIndexOfSegmentNum);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpOffset;
                _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
                final long _tmpByteCount;
                _tmpByteCount = _cursor.getLong(_cursorIndexOfByteCount);
                final long _tmpUploadBytes;
                _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
                _item = new UploadSegment(_tmpPkey,_tmpUid,_tmpUploadId,_tmpSegmentNum,_tmpUri,_tmpMd5,_tmpStatus,_tmpOffset,_tmpByteCount,_tmpUploadBytes);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(UploadSegment... segments) {
        int _total = 0;
        database.beginTransaction();
        try {
            // handleMultiple runs the update once per segment and returns the sum of rows changed;
            // for example, three segments where one has no stored row give 2.
            _total += updateAdapter.handleMultiple((Object[])segments);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Returns 0 for an empty array, since no row is changed.
        return _total;
    }

    @Override
    public void deleteSegments(String uid, String uploadId) {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is handed back even if the delete throws.
        final SupportSQLiteStatement _stmt = deleteByUidAndUploadIdStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            if (uid == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uid);
            }
            _argIndex = 2;
            if (uploadId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uploadId);
            }
            // Deletes every segment row for this uid and upload id in one statement; the number of
            // rows removed is not returned.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByUidAndUploadIdStatement.release(_stmt);
        }
    }

}
