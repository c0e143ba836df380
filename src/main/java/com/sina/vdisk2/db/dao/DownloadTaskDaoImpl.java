/*
 * Stores and reads download task records in the download_task table through Room. The constructor
 * prepares the insert, delete and update adapters on the shared RoomDatabase. Each query method
 * binds its arguments into a pooled RoomSQLiteQuery, runs it, and maps every cursor row into a
 * DownloadTask through its 22-argument constructor. Writes run inside a transaction, so a batch of
 * tasks is stored all-or-nothing. One-shot reads close the cursor and release the statement before
 * returning, while the Flowable reads keep their bound statement and re-run it whenever Room
 * reports that the table changed. Rows are filtered by uid and by the numeric status column: the
 * completed queries select 4, the unfinished ones select below 4, and the pending ones select 1 or
 * below.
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

import com.sina.vdisk2.db.entity.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Implements DownloadTaskDao over one RoomDatabase. Every field is final and set in the
 * constructor, so each method issues its SQL through the database and adapters fixed at
 * construction.
 */
@SuppressWarnings("unchecked")
public final class DownloadTaskDaoImpl implements DownloadTaskDao {
    /**
     * Database used for every query, transaction and adapter in this class. The adapters and the
     * Flowables register against it, so it must be the database that holds the download_task
     * table.
     */
    private final RoomDatabase __db;

    /**
     * Prepares and binds the INSERT OR IGNORE statement for a task. insert() drives it through
     * insertAndReturnId.
     */
    private final EntityInsertionAdapter<DownloadTask> __insertionAdapterOfDownloadTask;

    /**
     * Prepares the delete-by-key statement. Only the task's _id matters to it, and delete() feeds
     * it a whole array at once.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadTask> __deletionAdapterOfDownloadTask;

    /**
     * Prepares the statement that rewrites all 22 columns of a row picked by _id. update() feeds
     * it an array and sums the changed-row counts.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadTask> __updateAdapterOfDownloadTask;

    /**
     * Builds the three entity adapters up front. No SQL runs here; each adapter only supplies its
     * statement text and how to bind one DownloadTask into that statement.
     */
    public DownloadTaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // EntityInsertionAdapter calls createQuery to compile the statement, then calls bind for
        // each task before executing it.
        this.__insertionAdapterOfDownloadTask = new EntityInsertionAdapter<DownloadTask>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE makes a constraint conflict, such as an _id already present, leave the
                // existing row untouched instead of throwing. The order of the column list fixes
                // the 1-based indexes used in bind below, so a new column must be added to both in
                // the same position.
                return "INSERT OR IGNORE INTO `download_task`(`_id`,`uid`,`path_or_copy_ref`,`root`,`direct_url`,`local_name`,`temp_name`,`display_name`,`size`,`bytes`,`icon`,`md5`,`sha1`,`mime_type`,`modified_time`,`create_time`,`download_source`,`status`,`download_bytes`,`priority`,`errorCode`,`latest_used`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the 22 placeholders from one task, in the exact column order of the INSERT.
            // Each String or boxed field goes through a null check to bindNull, and each primitive
            // is bound directly as a long.
            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
                // The key is a boxed Long and may be unset. It is tested before binding because
                // bindLong takes a primitive, and bindString rejects null; in both cases a null is
                // stored as SQL NULL.
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
                // uid is the value every read in this class filters on. A row stored with NULL
                // here is unreachable by all of them, because uid = ? never matches NULL.
                if (value.getUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUid());
                }
                // path_or_copy_ref, together with uid, is the pair that getTaskByPath,
                // getTasksByPath and observeTasksByPath look up.
                if (value.getPathOrCopyRef() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPathOrCopyRef());
                }
                if (value.getRoot() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRoot());
                }
                if (value.getDirectUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDirectUrl());
                }
                if (value.getLocalName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLocalName());
                }
                if (value.getTempName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTempName());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDisplayName());
                }
                // size is a String field stored as text, kept apart from the numeric bytes column
                // bound at index 10.
                if (value.getSize() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSize());
                }
                // bytes and the other primitive getters further down cannot be null, so they are
                // bound without a check: create time, source, status, downloaded bytes, priority
                // and latest used.
                stmt.bindLong(10, value.getBytes());
                if (value.getIcon() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getIcon());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getMd5());
                }
                // sha1 is the value getCompletedTasksBySha1 matches on. A task stored with a null
                // sha1 can never be found that way.
                if (value.getSha1() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSha1());
                }
                if (value.getMimeType() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getMimeType());
                }
                if (value.getModifiedTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getModifiedTime());
                }
                // create_time sets the newest-first order of the completed lists and the
                // oldest-first order of observeUnfinishedTasks.
                stmt.bindLong(16, value.getCreateTime());
                stmt.bindLong(17, value.getDownloadSource());
                // status at index 18 is the column every read filters on. The value written here
                // decides which of the pending (at most 1), unfinished (below 4) and completed
                // (exactly 4) queries return the task.
                stmt.bindLong(18, value.getStatus());
                stmt.bindLong(19, value.getDownloadBytes());
                // priority is the sort key of getTopPriority, getNextPendingTask and
                // getUnfinishedTasks.
                stmt.bindLong(20, value.getPriority());
                // errorCode is the only column name in camel case. Its quoted name in the SQL must
                // match the "errorCode" string the readers pass to getColumnIndexOrThrow.
                if (value.getErrorCode() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getErrorCode());
                }
                // latest_used fills the 22nd and last placeholder. The number of bind calls must
                // equal the 22 question marks in createQuery.
                stmt.bindLong(22, value.getLatestUsed());
            }
        };
        // Deletes strictly by primary key, so every field other than the key is ignored. A task
        // whose key is null binds NULL, and since NULL = NULL is not true in SQL, it deletes
        // nothing and raises no error.
        this.__deletionAdapterOfDownloadTask = new EntityDeletionOrUpdateAdapter<DownloadTask>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `download_task` WHERE `_id` = ?";
            }

            // The DELETE has a single placeholder, so only index 1, the key, is bound.
            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
            }
        };
        // UPDATE OR ABORT makes a constraint conflict stop the statement and throw. Inside
        // update()'s transaction, that rolls back every task in the batch.
        this.__updateAdapterOfDownloadTask = new EntityDeletionOrUpdateAdapter<DownloadTask>(__db) {
            @Override
            public String createQuery() {
                // The SET list rewrites every column from the object, including _id itself. A
                // DownloadTask filled only partly therefore overwrites stored values with its
                // nulls and defaults. The WHERE clause holds the 23rd placeholder.
                return "UPDATE OR ABORT `download_task` SET `_id` = ?,`uid` = ?,`path_or_copy_ref` = ?,`root` = ?,`direct_url` = ?,`local_name` = ?,`temp_name` = ?,`display_name` = ?,`size` = ?,`bytes` = ?,`icon` = ?,`md5` = ?,`sha1` = ?,`mime_type` = ?,`modified_time` = ?,`create_time` = ?,`download_source` = ?,`status` = ?,`download_bytes` = ?,`priority` = ?,`errorCode` = ?,`latest_used` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
                // Indexes 1 to 22 follow the SET order, exactly as the insert adapter follows its
                // column list. The two bind bodies must stay in step, or the same task would land
                // in different columns depending on the path it took.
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
                if (value.getPathOrCopyRef() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPathOrCopyRef());
                }
                if (value.getRoot() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRoot());
                }
                if (value.getDirectUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDirectUrl());
                }
                if (value.getLocalName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLocalName());
                }
                if (value.getTempName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTempName());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDisplayName());
                }
                if (value.getSize() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSize());
                }
                stmt.bindLong(10, value.getBytes());
                if (value.getIcon() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getIcon());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getMd5());
                }
                if (value.getSha1() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSha1());
                }
                if (value.getMimeType() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getMimeType());
                }
                if (value.getModifiedTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getModifiedTime());
                }
                stmt.bindLong(16, value.getCreateTime());
                stmt.bindLong(17, value.getDownloadSource());
                // Writing a new status here moves the task between the queries. For example,
                // changing status from 1 to 4 drops the task from observePendingTasks and
                // observeUnfinishedTasks and adds it to observeCompletedTasks at their next
                // emission.
                stmt.bindLong(18, value.getStatus());
                stmt.bindLong(19, value.getDownloadBytes());
                stmt.bindLong(20, value.getPriority());
                if (value.getErrorCode() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getErrorCode());
                }
                stmt.bindLong(22, value.getLatestUsed());
                // The 23rd argument repeats the key for the WHERE clause. Index 1 sets _id to that
                // same value, so the key never changes through this statement. A null key matches
                // no row and counts as 0 changed rows.
                if (value.getPkey() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindLong(23, value.getPkey());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM download_task WHERE uid = ? AND path_or_copy_ref =?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM download_task WHERE uid = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM download_task WHERE uid = ? AND status < 4";
                return _query;
            }
        };
    }

    /**
     * Removes every given task by its key in one transaction. handleMultiple binds and runs the
     * delete once per element, and the transaction makes the whole batch all-or-nothing if any of
     * those runs throws. An empty array runs no delete and still commits.
     */
    @Override
    public void delete(DownloadTask... task) {
        // The transaction starts before the adapter is touched, so every per-row DELETE joins one
        // SQLite write transaction instead of each committing on its own.
        __db.beginTransaction();
        try {
            __deletionAdapterOfDownloadTask.handleMultiple(task);
            // Reached only when every delete succeeded. If an exception skips this line,
            // endTransaction rolls the batch back.
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so a failed batch still closes its transaction
            // rather than leaving this thread inside an open one.
            __db.endTransaction();
        }
    }

    /**
     * Returns the largest priority among the uid's tasks with status at most 1, or null when none
     * match. Example: pending rows with priorities 3 and 7 plus a status-2 row with priority 9
     * give 7, because the status-2 row is filtered out before sorting.
     */
    @Override
    public Long getTopPriority(final String uid) {
        final String _sql = "SELECT priority FROM download_task WHERE uid =? AND status <= 1 ORDER BY priority DESC LIMIT 1";
        // acquire takes a statement from Room's pool, sized for one argument. It must be handed
        // back with release, which the finally block below does on every path.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uid is bound as NULL. Because uid = NULL is never true, the query then finds no
        // row and the method returns null instead of throwing.
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // RoomDatabase.query checks that it is off the main thread unless the database allows
        // main-thread queries. The one-shot methods here run on the caller's thread and do not
        // switch threads themselves.
        final Cursor _cursor = __db.query(_statement);
        try {
            final Long _result;
            // With no matching task the cursor is empty, moveToFirst fails, and the result is
            // null. A row that is present can still hold a NULL priority, so isNull is checked
            // before getLong.
            if(_cursor.moveToFirst()) {
                final Long _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, whichever branch returned.
            // After release the statement must not be used, since the pool may hand it to another
            // query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one task by uid and path-or-copy-ref and maps it to a DownloadTask, or returns null
     * when no row matches. LIMIT 1 without ORDER BY leaves it open which row comes back when
     * several share the pair; getTasksByPath returns all of them.
     */
    @Override
    public DownloadTask getTaskByPath(final String uid, final String pathOrCopyRef) {
        final String _sql = "SELECT * FROM download_task WHERE uid = ? AND path_or_copy_ref = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // Arguments bind by their 1-based position in the SQL: uid at index 1 and pathOrCopyRef at
        // index 2. Swapping them would silently match nothing rather than fail.
        _argIndex = 2;
        if (pathOrCopyRef == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pathOrCopyRef);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once per query, so the mapping does not depend
            // on the order in which SELECT * returns the columns. getColumnIndexOrThrow throws
            // IllegalArgumentException before any row is read if the table lacks a column.
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            final DownloadTask _result;
            if (_cursor.moveToFirst()) {
                final Long _tmpPkey;
                // Among the numeric columns, only _id is null-checked, because the entity holds
                // the key as a boxed Long. The other numbers go straight into primitives.
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                // String columns need no null check. Cursor.getString returns null for SQL NULL,
                // and that null is passed on into the DownloadTask unchanged.
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                // download_source and status are read as int and the other numbers as long,
                // matching the parameter types of the DownloadTask constructor.
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                // The constructor takes the 22 values in table-column order. Reordering them would
                // shift values into the wrong fields without any compile error wherever the types
                // coincide, as they do for the many String columns.
                _result = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a Flowable that emits the uid's tasks with status at most 1: once on subscription
     * and again each time Room sees download_task change. The SQL has no ORDER BY, so the order is
     * whatever SQLite returns, unlike getNextPendingTask, which sorts by priority.
     */
    @Override
    public Flowable<List<DownloadTask>> observePendingTasks(final String uid) {
        final String _sql = "SELECT * FROM download_task WHERE uid =? AND status <= 1";
        // The statement is bound once, here, and kept for the Flowable's whole life. Every
        // re-query therefore reuses the same uid, and the statement is not released after each
        // emission.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // The table-name array tells Room's invalidation tracker which table triggers a re-query.
        // A committed change to download_task through this database, including one made by this
        // class's insert, update or delete, produces a fresh list.
        return RxRoom.createFlowable(__db, new String[]{"download_task"}, new Callable<List<DownloadTask>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            // Room runs call() for the first emission and after each invalidation. Each run builds
            // a new list, so a list already emitted is never mutated by a later run.
            @Override
            public List<DownloadTask> call() throws Exception {
                // Each run opens its own cursor and closes it in finally, while leaving the shared
                // statement bound for the next run.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
                    final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
                    final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
                    final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
                    final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
                    final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
                    final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
                    final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
                    final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
                    final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
                    final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
                    // The list is sized from getCount before the loop. An empty match yields an
                    // empty list, never null, so subscribers always receive a value.
                    final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext lands on the first row
                    // and the loop visits each row exactly once.
                    while (_cursor.moveToNext()) {
                        final DownloadTask _item;
                        final Long _tmpPkey;
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final String _tmpPathOrCopyRef;
                        _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                        final String _tmpRoot;
                        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                        final String _tmpDirectUrl;
                        _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                        final String _tmpLocalName;
                        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                        final String _tmpTempName;
                        _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        final String _tmpSize;
                        _tmpSize = _cursor.getString(_cursorIndexOfSize);
                        final long _tmpBytes;
                        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmpMd5;
                        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                        final String _tmpSha1;
                        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                        final String _tmpMimeType;
                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        final String _tmpModifiedTime;
                        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final int _tmpDownloadSource;
                        _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final long _tmpDownloadBytes;
                        _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                        final long _tmpPriority;
                        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                        final String _tmpErrorCode;
                        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                        final long _tmpLatestUsed;
                        _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                        _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * One-shot list of the uid's tasks with status below 4, in ascending priority. Example: tasks
     * with status 0, 2 and 4 and priorities 5, 1 and 0 return the status-2 task, then the status-0
     * task; the status-4 task is left out even though its priority is the lowest.
     */
    @Override
    public List<DownloadTask> getUnfinishedTasks(final String uid) {
        // status < 4 covers the pending range (at most 1) used by getNextPendingTask as well as
        // statuses 2 and 3.
        final String _sql = "SELECT * FROM download_task WHERE uid = ? AND status < 4 ORDER BY priority ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // The query runs synchronously and the whole result is copied into DownloadTask objects
        // before the cursor closes, so the list outlives the statement.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
            // Rows are added in cursor order, which here is ascending priority, so the first
            // element has the smallest priority value. The order among equal priorities is not
            // fixed by the SQL.
            while (_cursor.moveToNext()) {
                final DownloadTask _item;
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the pending task (status at most 1) with the smallest priority value for the uid, or
     * null if there is none. It sorts the opposite way from getTopPriority: with pending
     * priorities 3 and 7, this returns the task with 3, while getTopPriority returns 7.
     */
    @Override
    public DownloadTask getNextPendingTask(final String uid) {
        // The status filter applies first; then ORDER BY priority ASC with LIMIT 1 keeps only the
        // head. When priorities are equal, which tied row is returned is left open.
        final String _sql = "SELECT * FROM download_task WHERE uid =? AND status <= 1 ORDER BY priority ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            final DownloadTask _result;
            // An empty match makes moveToFirst return false. A null result therefore means that no
            // task for this uid has status at most 1.
            if (_cursor.moveToFirst()) {
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                _result = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * One-shot list of the uid's tasks with status exactly 4, with the newest create_time first.
     * Example: create_time values 100, 300 and 200 come back in the order 300, 200, 100.
     */
    @Override
    public List<DownloadTask> getCompletedTasks(final String uid) {
        // The filter is equality on 4, so no status above 4 is included here, while the unfinished
        // queries take everything below 4.
        final String _sql = "SELECT * FROM download_task WHERE uid = ? AND status = 4 ORDER BY create_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            // The row loop matches the other list readers. Only the WHERE and ORDER BY of the SQL
            // differ, so each of these methods returns a different slice of the same mapped rows.
            final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadTask _item;
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts one task and returns the row id from insertAndReturnId. Because the statement is
     * INSERT OR IGNORE, a conflicting row is skipped without an exception and the returned id is
     * -1, so the value is a valid key only when it is not -1.
     */
    @Override
    public long insert(DownloadTask task) {
        // The single insert is wrapped in a transaction, so the insert and its commit form one
        // step. If insertAndReturnId throws, setTransactionSuccessful is skipped and
        // endTransaction in finally rolls back.
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfDownloadTask.insertAndReturnId(task);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Lists the uid's completed tasks (status 4) whose sha1 column equals the given value, in no
     * fixed order. A null sha1 binds NULL and matches nothing, so rows stored without a sha1 are
     * never returned by this method.
     */
    @Override
    public List<DownloadTask> getCompletedTasksBySha1(final String uid, final String sha1) {
        // All three conditions must hold. A task with the right sha1 that is still at status 2,
        // for example, is excluded until its status becomes 4.
        final String _sql = "SELECT * FROM download_task WHERE uid = ? AND sha1 = ? AND status = 4";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        _argIndex = 2;
        if (sha1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sha1);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadTask _item;
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Rewrites each given task by its key in one transaction and returns the total number of rows
     * changed. Example: three tasks, one with a null key and one with a key not in the table,
     * return 1. A conflict instead aborts, rolls back all three, and the exception reaches the
     * caller.
     */
    @Override
    public int update(DownloadTask... task) {
        __db.beginTransaction();
        try {
            // _total starts at 0 and adds the sum that handleMultiple returns, so an empty array
            // returns 0.
            int _total = 0;
            _total +=__updateAdapterOfDownloadTask.handleMultiple(task);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Fetches the task whose _id equals pkey, or null if there is none. The key is a primitive
     * long, so unlike the String lookups there is no null case to bind.
     */
    @Override
    public DownloadTask getById(final long pkey) {
        final String _sql = "SELECT * FROM download_task WHERE _id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // bindLong stores the key as an integer, so the comparison with _id is numeric.
        _statement.bindLong(_argIndex, pkey);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            final DownloadTask _result;
            // LIMIT 1 on a key lookup returns at most one row, and an absent key leaves the cursor
            // empty and gives null.
            if (_cursor.moveToFirst()) {
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                _result = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every task for the uid and path-or-copy-ref pair, in no fixed order; an empty list
     * means none. getTaskByPath runs the same filter but stops after one row, and
     * observeTasksByPath is the live form of this query.
     */
    @Override
    public List<DownloadTask> getTasksByPath(final String uid, final String pathOrCopyRef) {
        final String _sql = "SELECT * FROM download_task WHERE uid =? AND path_or_copy_ref = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // The second argument index is set explicitly before binding pathOrCopyRef, mirroring the
        // placeholder order in the SQL.
        _argIndex = 2;
        if (pathOrCopyRef == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pathOrCopyRef);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
            final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
            final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
            final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
            final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
            final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
            final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
            // Duplicate rows for the same pair each become their own DownloadTask, so the list
            // size equals the number of matching rows.
            final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadTask _item;
                final Long _tmpPkey;
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpPathOrCopyRef;
                _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                final String _tmpRoot;
                _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                final String _tmpDirectUrl;
                _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                final String _tmpLocalName;
                _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                final String _tmpTempName;
                _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                final String _tmpSha1;
                _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpDownloadSource;
                _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final long _tmpDownloadBytes;
                _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                final long _tmpPriority;
                _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                final String _tmpErrorCode;
                _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                final long _tmpLatestUsed;
                _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Emits the uid's tasks with status below 4, oldest create_time first, and re-queries on every
     * download_task change. The filter is the same as getUnfinishedTasks but the order differs:
     * that method sorts by priority and this one by creation time, so the two lists can order the
     * same data differently.
     */
    @Override
    public Flowable<List<DownloadTask>> observeUnfinishedTasks(final String uid) {
        // ORDER BY create_time ASC places the earliest-created unfinished task first. Example:
        // create_time 50, 10 and 30 emit in the order 10, 30, 50.
        final String _sql = "SELECT * FROM download_task WHERE uid = ? AND status < 4 ORDER BY create_time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // The tracked table is the same as in the other observers, so one write to download_task
        // re-runs every live query subscribed on this database.
        return RxRoom.createFlowable(__db, new String[]{"download_task"}, new Callable<List<DownloadTask>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DownloadTask> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
                    final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
                    final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
                    final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
                    final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
                    final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
                    final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
                    final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
                    final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
                    final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
                    final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
                    final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DownloadTask _item;
                        final Long _tmpPkey;
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final String _tmpPathOrCopyRef;
                        _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                        final String _tmpRoot;
                        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                        final String _tmpDirectUrl;
                        _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                        final String _tmpLocalName;
                        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                        final String _tmpTempName;
                        _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        final String _tmpSize;
                        _tmpSize = _cursor.getString(_cursorIndexOfSize);
                        final long _tmpBytes;
                        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmpMd5;
                        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                        final String _tmpSha1;
                        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                        final String _tmpMimeType;
                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        final String _tmpModifiedTime;
                        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final int _tmpDownloadSource;
                        _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final long _tmpDownloadBytes;
                        _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                        final long _tmpPriority;
                        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                        final String _tmpErrorCode;
                        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                        final long _tmpLatestUsed;
                        _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                        _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Emits the number of the uid's tasks with status below 4, and emits again on every table
     * change. count(_id) counts rows whose _id is not NULL.
     */
    @Override
    public Flowable<Long> observeUnfinishedCount(final String uid) {
        // An aggregate without GROUP BY returns exactly one row, so no matching task gives a count
        // of 0, not an empty result.
        final String _sql = "SELECT count(_id) FROM download_task WHERE uid = ? AND status < 4";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // The Flowable's element is the Long that call() reads from the single column. Each table
        // change produces a new count, even when the number is unchanged.
        return RxRoom.createFlowable(__db, new String[]{"download_task"}, new Callable<Long>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Long call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Long _result;
                    // The moveToFirst and isNull branches handle the general single-value shape.
                    // For this count the row is present and its value is never NULL, so the null
                    // branches are not taken.
                    if (_cursor.moveToFirst()) {
                        final Long _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live form of getCompletedTasks, with the same status-4 filter and newest-first create_time
     * order, re-run whenever download_task changes.
     */
    @Override
    public Flowable<List<DownloadTask>> observeCompletedTasks(final String uid) {
        // The SQL text matches getCompletedTasks exactly, so a change to one filter or order
        // should be weighed against the other to keep the one-shot and live lists consistent.
        final String _sql = "SELECT * FROM download_task WHERE uid = ? AND status = 4 ORDER BY create_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // Each emission is a new list built from a fresh cursor, so a task reaching status 4
        // appears on the next run after its update commits.
        return RxRoom.createFlowable(__db, new String[]{"download_task"}, new Callable<List<DownloadTask>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DownloadTask> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
                    final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
                    final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
                    final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
                    final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
                    final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
                    final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
                    final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
                    final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
                    final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
                    final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
                    final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DownloadTask _item;
                        final Long _tmpPkey;
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final String _tmpPathOrCopyRef;
                        _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                        final String _tmpRoot;
                        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                        final String _tmpDirectUrl;
                        _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                        final String _tmpLocalName;
                        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                        final String _tmpTempName;
                        _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        final String _tmpSize;
                        _tmpSize = _cursor.getString(_cursorIndexOfSize);
                        final long _tmpBytes;
                        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmpMd5;
                        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                        final String _tmpSha1;
                        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                        final String _tmpMimeType;
                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        final String _tmpModifiedTime;
                        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final int _tmpDownloadSource;
                        _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final long _tmpDownloadBytes;
                        _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                        final long _tmpPriority;
                        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                        final String _tmpErrorCode;
                        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                        final long _tmpLatestUsed;
                        _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                        _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live form of getTasksByPath, emitting every task for the uid and path pair after each table
     * change. Both arguments are bound once, when the Flowable is built, so a different pair needs
     * a new call.
     */
    @Override
    public Flowable<List<DownloadTask>> observeTasksByPath(final String uid,
            final String pathOrCopyRef) {
        final String _sql = "SELECT * FROM download_task WHERE uid =? AND path_or_copy_ref = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        // Index 2 receives pathOrCopyRef. A null there binds NULL, and the Flowable then keeps
        // emitting empty lists.
        _argIndex = 2;
        if (pathOrCopyRef == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pathOrCopyRef);
        }
        // The callable captures the bound two-argument statement, so every re-run compares against
        // the same uid and path that were passed in.
        return RxRoom.createFlowable(__db, new String[]{"download_task"}, new Callable<List<DownloadTask>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DownloadTask> call() throws Exception {
                // The cursor is opened per run and closed in finally; the statement stays bound
                // until the Callable is finalized.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfPathOrCopyRef = _cursor.getColumnIndexOrThrow("path_or_copy_ref");
                    final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
                    final int _cursorIndexOfDirectUrl = _cursor.getColumnIndexOrThrow("direct_url");
                    final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("local_name");
                    final int _cursorIndexOfTempName = _cursor.getColumnIndexOrThrow("temp_name");
                    final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
                    final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
                    final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfDownloadSource = _cursor.getColumnIndexOrThrow("download_source");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfDownloadBytes = _cursor.getColumnIndexOrThrow("download_bytes");
                    final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
                    final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
                    final int _cursorIndexOfLatestUsed = _cursor.getColumnIndexOrThrow("latest_used");
                    // The list is sized from getCount, and an empty match emits an empty list
                    // rather than null, so subscribers can treat an empty list as no task at that
                    // path.
                    final List<DownloadTask> _result = new ArrayList<DownloadTask>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DownloadTask _item;
                        final Long _tmpPkey;
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final String _tmpPathOrCopyRef;
                        _tmpPathOrCopyRef = _cursor.getString(_cursorIndexOfPathOrCopyRef);
                        final String _tmpRoot;
                        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
                        final String _tmpDirectUrl;
                        _tmpDirectUrl = _cursor.getString(_cursorIndexOfDirectUrl);
                        final String _tmpLocalName;
                        _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                        final String _tmpTempName;
                        _tmpTempName = _cursor.getString(_cursorIndexOfTempName);
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        final String _tmpSize;
                        _tmpSize = _cursor.getString(_cursorIndexOfSize);
                        final long _tmpBytes;
                        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmpMd5;
                        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                        final String _tmpSha1;
                        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
                        final String _tmpMimeType;
                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        final String _tmpModifiedTime;
                        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final int _tmpDownloadSource;
                        _tmpDownloadSource = _cursor.getInt(_cursorIndexOfDownloadSource);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final long _tmpDownloadBytes;
                        _tmpDownloadBytes = _cursor.getLong(_cursorIndexOfDownloadBytes);
                        final long _tmpPriority;
                        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
                        final String _tmpErrorCode;
                        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
                        final long _tmpLatestUsed;
                        _tmpLatestUsed = _cursor.getLong(_cursorIndexOfLatestUsed);
                        _item = new DownloadTask(_tmpPkey,_tmpUid,_tmpPathOrCopyRef,_tmpRoot,_tmpDirectUrl,_tmpLocalName,_tmpTempName,_tmpDisplayName,_tmpSize,_tmpBytes,_tmpIcon,_tmpMd5,_tmpSha1,_tmpMimeType,_tmpModifiedTime,_tmpCreateTime,_tmpDownloadSource,_tmpStatus,_tmpDownloadBytes,_tmpPriority,_tmpErrorCode,_tmpLatestUsed);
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
