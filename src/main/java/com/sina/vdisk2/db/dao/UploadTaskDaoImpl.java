/*
 * Maps UploadTask objects to rows of the upload_task table and back, keyed by the _id column.
 * Writes go through three statement adapters built once in the constructor: insert-or-ignore,
 * delete by _id, and full-row update. Each write runs inside a transaction, so a batch commits or
 * rolls back as a whole. Reads filter by uid and by the numeric status column, and rebuild each
 * row through the sixteen-argument UploadTask constructor in one fixed column order. They either
 * return once or, as Flowables, re-run whenever the table changes. Every read acquires a pooled
 * query statement that must be released: one-shot reads release it in finally, and observable
 * reads release it when their callable is finalized.
 */
package com.sina.vdisk2.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sina.vdisk2.db.entity.UploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Implements UploadTaskDao over one RoomDatabase, so every transaction and table-change
 * notification in this class goes through that same database object.
 */
public final class UploadTaskDaoImpl implements UploadTaskDao {
  /**
   * The database shared by all adapters and queries below; transactions are begun and ended on it,
   * and Flowable queries watch it for changes to upload_task.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR IGNORE statement; the adapter compiles the SQL from createQuery and calls
   * bind once per task, so bind must fill exactly the sixteen placeholders that createQuery
   * declares.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUploadTask;

  /**
   * Deletes rows matched only by _id; no other field of the passed task affects which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadTask;

  /**
   * Rewrites every column of the row whose _id equals the task's key; the key is bound twice, once
   * for SET and once for WHERE.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUploadTask;

  /**
   * Only wires the three adapters to the database; no SQL runs here, so constructing this object
   * does not touch the table.
   */
  public UploadTaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadTask = new EntityInsertionAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // Column list and placeholder count must stay in step with bind below: sixteen columns,
        // bound as positions 1 through 16 in the same order. OR IGNORE skips a row that would
        // break a constraint, such as a duplicate _id, instead of throwing.
        return "INSERT OR IGNORE INTO `upload_task`(`_id`,`uid`,`localPath`,`root`,`path`,`filename`,`mimeType`,`bytes`,`sha1`,`create_time`,`status`,`upload_bytes`,`priority`,`upload_id`,`upload_key`,`error_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        // A null key is bound as SQL NULL, which leaves the choice of id to SQLite when _id is an
        // integer primary key; a non-null key is written as given and may collide with an existing
        // row.
        if (value.getPkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPkey());
        }
        // Text fields follow one pattern: null becomes SQL NULL, anything else is bound as a
        // string, so null values round-trip back as null when read.
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocalPath());
        }
        if (value.getRoot() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoot());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilename());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMimeType());
        }
        // bytes is a primitive, so it is bound directly with no null branch; the same holds for
        // positions 10 through 13 and 16.
        stmt.bindLong(8, value.getBytes());
        if (value.getSha1() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSha1());
        }
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getStatus());
        stmt.bindLong(12, value.getUploadBytes());
        stmt.bindLong(13, value.getPriority());
        if (value.getUploadId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUploadId());
        }
        if (value.getUploadKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUploadKey());
        }
        // errorCode fills the last placeholder; adding a column means extending createQuery, this
        // method and the update binding together.
        stmt.bindLong(16, value.getErrorCode());
      }
    };
    this.__deletionAdapterOfUploadTask = new EntityDeletionOrUpdateAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so two UploadTask objects with the same key delete the same row.
        return "DELETE FROM `upload_task` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        // With a null key the WHERE clause becomes _id = NULL, which is never true in SQL, so
        // deleting a task that was never saved changes no row.
        if (value.getPkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPkey());
        }
      }
    };
    this.__updateAdapterOfUploadTask = new EntityDeletionOrUpdateAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement; since callers run it
        // inside a transaction, the exception also rolls back the other tasks of the batch.
        return "UPDATE OR ABORT `upload_task` SET `_id` = ?,`uid` = ?,`localPath` = ?,`root` = ?,`path` = ?,`filename` = ?,`mimeType` = ?,`bytes` = ?,`sha1` = ?,`create_time` = ?,`status` = ?,`upload_bytes` = ?,`priority` = ?,`upload_id` = ?,`upload_key` = ?,`error_code` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        // Position 1 is the new value for _id in the SET list, not the row selector; the selector
        // is position 17.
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
        if (value.getLocalPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocalPath());
        }
        if (value.getRoot() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoot());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilename());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMimeType());
        }
        // Positions 2 through 16 repeat the insert binding exactly, so a change to one binding
        // must be copied to the other.
        stmt.bindLong(8, value.getBytes());
        if (value.getSha1() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSha1());
        }
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getStatus());
        stmt.bindLong(12, value.getUploadBytes());
        stmt.bindLong(13, value.getPriority());
        if (value.getUploadId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUploadId());
        }
        if (value.getUploadKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUploadKey());
        }
        stmt.bindLong(16, value.getErrorCode());
        // Position 17 feeds the WHERE clause. It carries the same key as position 1, so an update
        // never moves a row to another _id. A null key matches nothing and the update counts 0
        // rows.
        if (value.getPkey() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getPkey());
        }
      }
    };
  }

  @Override
  public Flowable<List<UploadTask>> observeUnfinishedTasks(String uid) {
    // Status below 4 selects values such as 0 through 3 and excludes 4 and above; rows come back
    // in no stated order because the query has no ORDER BY.
    final String _sql = "SELECT * FROM upload_task WHERE uid = ? AND status < 4";
    // Takes a statement with one argument slot from the shared query pool; it is bound once here
    // and reused for every re-run of the Flowable, so uid stays fixed for the stream's lifetime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid is bound as NULL, and uid = NULL never matches, so a null uid yields an empty
    // list rather than all users' tasks.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Watches the single table name upload_task; any insert, update or delete on it through this
    // database makes the callable run again and push a fresh list.
    return RxRoom.createFlowable(__db, new String[]{"upload_task"}, new Callable<List<UploadTask>>() {
      @Override
      public List<UploadTask> call() throws Exception {
        // The query runs anew on each emission, so each list is a new snapshot and earlier lists
        // are not updated in place.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once per run rather than per row; a missing
          // column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
          final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
          final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
          // Presized to the cursor's row count so the list does not grow while rows are added;
          // zero rows gives an empty list, never null.
          final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UploadTask _item;
            final Long _tmpPkey;
            // _id is the only numeric column read as a nullable Long, so a NULL key survives as
            // null instead of becoming 0.
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final long _tmpBytes;
            // Primitive columns are read without a null check, so these columns are taken as
            // non-null; a NULL stored here would not reach the task as null.
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpSha1;
            _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpUploadBytes;
            _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
            final long _tmpPriority;
            _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
            final String _tmpUploadId;
            _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
            final String _tmpUploadKey;
            _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
            final int _tmpErrorCode;
            _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
            // Argument order must match the UploadTask constructor's parameter order exactly;
            // several neighbours share a type, so a swap would compile and silently mix fields.
            _item = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for the next re-run and
          // is released separately.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int update(UploadTask... tasks) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per task and sums the changed-row counts. For example,
      // three tasks where one has a null key and two exist in the table give 2.
      _total += __updateAdapterOfUploadTask.handleMultiple(tasks);
      // Marked successful before returning; the commit itself happens in endTransaction, so the
      // caller gets the count only after the commit.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      // If any update threw before the success mark, ending the transaction rolls back every task
      // of this call, not just the failing one.
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insert(UploadTask... tasks) {
    __db.beginTransaction();
    try {
      // Each slot holds the new row id. A task skipped by OR IGNORE gets -1, because Android
      // reports -1 when an insert changes no row, so callers can tell skipped tasks apart.
      Long[] _result = __insertionAdapterOfUploadTask.insertAndReturnIdsArrayBox(tasks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<UploadTask>> observePendingTasks(String uid) {
    // Shares its status filter, status at most 1, with getNextPendingTask and getTopPriority, so
    // those three methods always agree on which rows they consider.
    final String _sql = "SELECT * FROM upload_task WHERE uid =? AND status <= 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // As in the other observable reads, the statement bound above is reused on every re-run.
    return RxRoom.createFlowable(__db, new String[]{"upload_task"}, new Callable<List<UploadTask>>() {
      @Override
      public List<UploadTask> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
          final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
          final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
          final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
          // Every matching row becomes one task; an empty match emits an empty list.
          while(_cursor.moveToNext()) {
            final UploadTask _item;
            final Long _tmpPkey;
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final long _tmpBytes;
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpSha1;
            _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpUploadBytes;
            _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
            final long _tmpPriority;
            _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
            final String _tmpUploadId;
            _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
            final String _tmpUploadKey;
            _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
            final int _tmpErrorCode;
            _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
            _item = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor here keeps each re-run from leaking a cursor while the stream lives
          // on.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<UploadTask> getUnfinishedTasks(String uid) {
    final String _sql = "SELECT * FROM upload_task WHERE uid = ? AND status < 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Runs the query immediately; the result reflects the table at this moment and is not
    // refreshed later.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
      final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
      // An empty match returns an empty list, never null.
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadTask _item;
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpSha1;
        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpUploadBytes;
        _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
        final long _tmpPriority;
        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
        final String _tmpUploadId;
        _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
        final String _tmpUploadKey;
        _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed before the statement is released, on both normal return and exception, so
      // the pooled statement is never returned while still in use.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UploadTask getNextPendingTask(String uid) {
    // Ascending order puts the smallest priority first. For example, pending tasks with priorities
    // 3, 7 and 5 return the one with 3. Ties at the lowest value come back in no stated order.
    final String _sql = "SELECT * FROM upload_task WHERE uid =? AND status <= 1 ORDER BY priority ASC LIMIT 1";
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
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
      final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
      final UploadTask _result;
      // moveToFirst is false when nothing matches, which includes a null uid, and the method then
      // returns null.
      if(_cursor.moveToFirst()) {
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpSha1;
        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpUploadBytes;
        _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
        final long _tmpPriority;
        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
        final String _tmpUploadId;
        _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
        final String _tmpUploadKey;
        _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
      } else {
        // Callers must handle null here; an empty queue is not an error.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadTask> getCompletedTasks(String uid) {
    // Descending create_time ordering: rows stamped 100, 300 and 200 come back as 300, 200, 100.
    // Only the value 4 is matched, so statuses above 4 are left out.
    final String _sql = "SELECT * FROM upload_task WHERE uid = ? AND status = 4 ORDER BY create_time DESC";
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
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
      final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      // Each row maps to a task with the same column order as every other read in this class.
      while(_cursor.moveToNext()) {
        final UploadTask _item;
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpSha1;
        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpUploadBytes;
        _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
        final long _tmpPriority;
        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
        final String _tmpUploadId;
        _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
        final String _tmpUploadKey;
        _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, matching the other one-shot reads.
      _statement.release();
    }
  }

  @Override
  public void delete(UploadTask... tasks) {
    __db.beginTransaction();
    try {
      // The changed-row count from handleMultiple is dropped, so callers cannot learn how many
      // rows were removed.
      __deletionAdapterOfUploadTask.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      // A failure partway through rolls back the earlier deletes of the same call.
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<Long> observeUnfinishedCount(String uid) {
    // count(_id) counts only rows with a non-null _id, using the same status-below-4 filter as the
    // unfinished-task queries, so the count matches the size of their lists only when every key is
    // non-null.
    final String _sql = "SELECT count(_id) FROM upload_task WHERE uid = ? AND status < 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    return RxRoom.createFlowable(__db, new String[]{"upload_task"}, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final Long _result;
          // An aggregate without GROUP BY always yields one row, so this branch is taken; a null
          // uid gives a count of 0, not null.
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            // Column 0 is the single count column; the null check mirrors the other nullable reads
            // though count itself returns a number.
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
          // Closing each run's cursor keeps a long-lived count stream from holding cursors.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Statement lifetime is tied to the callable, as in the list-emitting streams.
        _statement.release();
      }
    });
  }

  @Override
  public Long getTopPriority(String uid) {
    // Descending order picks the maximum. For example, pending priorities 3, 7 and 5 give 7, while
    // getNextPendingTask on the same rows returns the task with 3.
    final String _sql = "SELECT priority FROM upload_task WHERE uid =? AND status <= 1 ORDER BY priority DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Long _result;
      // No matching row leaves the cursor empty, so the result is null rather than 0; callers must
      // not treat null as priority 0.
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        // Keeps the empty case distinct from a stored priority of 0.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTasks(List<UploadTask> tasks) {
    __db.beginTransaction();
    try {
      // An empty list runs no statement and commits an empty transaction.
      __deletionAdapterOfUploadTask.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UploadTask getById(long pkey) {
    final String _sql = "SELECT * FROM upload_task WHERE _id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is a primitive long, so it is bound directly with no null branch, unlike the
    // uid-filtered queries.
    _statement.bindLong(_argIndex, pkey);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
      final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
      final UploadTask _result;
      // LIMIT 1 guarantees at most one row, so only the first is read; no row gives null.
      if(_cursor.moveToFirst()) {
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpSha1;
        _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpUploadBytes;
        _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
        final long _tmpPriority;
        _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
        final String _tmpUploadId;
        _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
        final String _tmpUploadKey;
        _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<UploadTask>> observeCompletedTasks(String uid) {
    // Same filter and ordering as getCompletedTasks, so the stream and the one-shot call return
    // the same rows in the same order.
    final String _sql = "SELECT * FROM upload_task WHERE uid = ? AND status = 4 ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // The statement is bound once with uid and reused across every re-run of this stream.
    return RxRoom.createFlowable(__db, new String[]{"upload_task"}, new Callable<List<UploadTask>>() {
      @Override
      public List<UploadTask> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfUploadBytes = _cursor.getColumnIndexOrThrow("upload_bytes");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("upload_id");
          final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("upload_key");
          final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
          final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
          // Rows arrive already sorted by the SQL, and the list keeps that order.
          while(_cursor.moveToNext()) {
            final UploadTask _item;
            final Long _tmpPkey;
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final long _tmpBytes;
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpSha1;
            _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpUploadBytes;
            _tmpUploadBytes = _cursor.getLong(_cursorIndexOfUploadBytes);
            final long _tmpPriority;
            _tmpPriority = _cursor.getLong(_cursorIndexOfPriority);
            final String _tmpUploadId;
            _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
            final String _tmpUploadKey;
            _tmpUploadKey = _cursor.getString(_cursorIndexOfUploadKey);
            final int _tmpErrorCode;
            _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
            _item = new UploadTask(_tmpPkey,_tmpUid,_tmpLocalPath,_tmpRoot,_tmpPath,_tmpFilename,_tmpMimeType,_tmpBytes,_tmpSha1,_tmpCreateTime,_tmpStatus,_tmpUploadBytes,_tmpPriority,_tmpUploadId,_tmpUploadKey,_tmpErrorCode);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement once this callable is collected, ending its reuse across
        // re-runs.
        _statement.release();
      }
    });
  }
}
