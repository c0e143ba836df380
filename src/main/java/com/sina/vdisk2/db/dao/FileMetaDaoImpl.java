/*
 * Stores and reads FileMeta records in the file_meta table through the FileMetaDao interface, on
 * top of a RoomDatabase. Writes go through three statement adapters that the constructor builds
 * once: insert-or-ignore, delete by _id and update by _id. Each write method runs its adapter
 * inside its own transaction. Reads bind their arguments into a pooled RoomSQLiteQuery and turn
 * each cursor row into a FileMeta, with a nested FileExt (columns 20–24) and FolderExt (column 25)
 * that are rebuilt only when their columns hold data. The observe methods wrap the query in RxJava
 * types, so the statement outlives the call and is released in finalize; the blocking getters
 * release it in their finally block.
 */
package com.sina.vdisk2.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sina.vdisk2.db.entity.FileExt;
import com.sina.vdisk2.db.entity.FileMeta;
import com.sina.vdisk2.db.entity.FolderExt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

/**
 * Keeps no mutable state of its own: the database and the three adapters are final and set once in
 * the constructor, and every method works only through them.
 */
public final class FileMetaDaoImpl implements FileMetaDao {
    /**
     * Every transaction and query in this class runs on this database, and each adapter below is
     * bound to the same instance, so reads and writes share one connection pool and one
     * invalidation tracker.
     */
    private final RoomDatabase __db;
    /**
     * Writes whole rows with INSERT OR IGNORE, so a row that breaks a key or unique constraint is
     * skipped rather than replacing the stored one; insertFileMetas reports such a row as -1.
     */
    private final EntityInsertionAdapter<FileMeta> __insertionAdapterOfFileMeta;
    /**
     * Deletes by primary key only; no other field of the passed FileMeta affects which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<FileMeta> __deletionAdapterOfFileMeta;
    /**
     * Rewrites every column of the row whose _id matches; it is shared by updateFileMetas and
     * update, so both behave the same.
     */
    private final EntityDeletionOrUpdateAdapter<FileMeta> __updateAdapterOfFileMeta;

  /**
   * Only builds the adapters; no SQL runs here. Each adapter supplies its SQL through createQuery
   * and fills the placeholders in its bind method whenever a write method hands it an entity.
   */
  public FileMetaDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method below must fill placeholders 1–25 in exactly the column order of the INSERT
    // text, because SupportSQLiteStatement binds by position, not by name.
    this.__insertionAdapterOfFileMeta = new EntityInsertionAdapter<FileMeta>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder positions. For example, `bytes` is the 7th name,
        // so it is bound at index 7, and `hash` is the 25th and last. Adding or reordering a
        // column means changing this text and both bind methods together.
        return "INSERT OR IGNORE INTO `file_meta`(`_id`,`uid`,`path`,`parent_path`,`filename`,`size`,`bytes`,`icon`,`root`,`is_folder`,`is_deleted`,`modified_time`,`rev`,`revision`,`share_status`,`share_copy_ref`,`share_friend`,`link_common`,`access_code`,`mime_type`,`is_thumb_exists`,`localName`,`md5`,`sha1`,`hash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileMeta value) {
        // The key is a boxed Long, so a null must be bound with bindNull. Unboxing it into
        // bindLong would throw a NullPointerException before the insert ran.
        if (value.getPkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPkey());
        }
        // uid, path, parent_path and filename all follow the same rule: a null field is written as
        // SQL NULL and a non-null one as text.
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getParentPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParentPath());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilename());
        }
        // size is a separate text column, independent of the numeric bytes column below; a null
        // size becomes NULL.
        if (value.getSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSize());
        }
        // bytes is a primitive long, so there is no null branch and the value is always bound; an
        // entity with 0 bytes stores 0.
        stmt.bindLong(7, value.getBytes());
        if (value.getIcon() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIcon());
        }
        if (value.getRoot() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRoot());
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers turn
        // any nonzero value back into true.
        final int _tmp = value.isFolder() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // The time and revision fields are kept as text exactly as given; the code does no date or
        // number parsing.
        if (value.getModifiedTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getModifiedTime());
        }
        if (value.getRev() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRev());
        }
        if (value.getRevision() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRevision());
        }
        // The share-related and access fields at positions 15–19 are bound under the same
        // null-to-NULL rule as the other text fields.
        if (value.getShareStatus() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getShareStatus());
        }
        if (value.getShareCopyRef() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getShareCopyRef());
        }
        if (value.getShareFriend() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getShareFriend());
        }
        if (value.getLinkCommon() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLinkCommon());
        }
        if (value.getAccessCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAccessCode());
        }
        // The embedded FileExt supplies positions 20–24. Even when the object exists and all its
        // strings are null, is_thumb_exists still gets 0 or 1, which is enough for the readers to
        // rebuild a non-null FileExt.
        final FileExt _tmpFileExt = value.getFileExt();
        if (_tmpFileExt != null) {
          if (_tmpFileExt.getMimeType() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpFileExt.getMimeType());
          }
          final int _tmp_2 = _tmpFileExt.isThumbExists() ? 1 : 0;
          stmt.bindLong(21, _tmp_2);
          if (_tmpFileExt.getLocalName() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpFileExt.getLocalName());
          }
          if (_tmpFileExt.getMd5() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpFileExt.getMd5());
          }
          if (_tmpFileExt.getSha1() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpFileExt.getSha1());
          }
        } else {
          // With no FileExt, all five of its columns are NULL. The readers treat five NULLs as "no
          // FileExt", so a null FileExt comes back as null.
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // FolderExt contributes only the hash column. A null FolderExt and a FolderExt whose hash
        // is null both store NULL, and both read back as a null FolderExt.
        final FolderExt _tmpFolderExt = value.getFolderExt();
        if (_tmpFolderExt != null) {
          if (_tmpFolderExt.getHash() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpFolderExt.getHash());
          }
        } else {
          stmt.bindNull(25);
        }
      }
    };
    // The delete adapter's statement takes a single placeholder, the primary key.
    this.__deletionAdapterOfFileMeta = new EntityDeletionOrUpdateAdapter<FileMeta>(__db) {
      @Override
      public String createQuery() {
        // SQL compares NULL as unknown, so `_id = NULL` matches nothing. A FileMeta with a null
        // key therefore deletes no row and raises no error.
        return "DELETE FROM `file_meta` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileMeta value) {
        // Only getPkey is read here; the other fields of the entity are ignored.
        if (value.getPkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPkey());
        }
      }
    };
    // The update statement has 26 placeholders: 1–25 are the new column values in the same order
    // as the insert, and 26 picks the row.
    this.__updateAdapterOfFileMeta = new EntityDeletionOrUpdateAdapter<FileMeta>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement with an exception. That
        // exception escapes handleMultiple, so the surrounding transaction is never marked
        // successful and rolls back. Because `_id` is also assigned, the row's key is rewritten to
        // its own value.
        return "UPDATE OR ABORT `file_meta` SET `_id` = ?,`uid` = ?,`path` = ?,`parent_path` = ?,`filename` = ?,`size` = ?,`bytes` = ?,`icon` = ?,`root` = ?,`is_folder` = ?,`is_deleted` = ?,`modified_time` = ?,`rev` = ?,`revision` = ?,`share_status` = ?,`share_copy_ref` = ?,`share_friend` = ?,`link_common` = ?,`access_code` = ?,`mime_type` = ?,`is_thumb_exists` = ?,`localName` = ?,`md5` = ?,`sha1` = ?,`hash` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileMeta value) {
        // Positions 1–25 are bound exactly as in the insertion adapter; any change to one bind
        // method must be mirrored in the other.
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
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getParentPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParentPath());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilename());
        }
        if (value.getSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSize());
        }
        // bytes is always written, so updating an entity that was never given a byte count stores
        // whatever primitive value it holds, such as 0.
        stmt.bindLong(7, value.getBytes());
        if (value.getIcon() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIcon());
        }
        if (value.getRoot() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRoot());
        }
        final int _tmp = value.isFolder() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getModifiedTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getModifiedTime());
        }
        if (value.getRev() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRev());
        }
        if (value.getRevision() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRevision());
        }
        if (value.getShareStatus() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getShareStatus());
        }
        if (value.getShareCopyRef() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getShareCopyRef());
        }
        if (value.getShareFriend() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getShareFriend());
        }
        if (value.getLinkCommon() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLinkCommon());
        }
        if (value.getAccessCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAccessCode());
        }
        // The same FileExt flattening as on insert: five columns when the object is present, five
        // NULLs when it is not.
        final FileExt _tmpFileExt = value.getFileExt();
        if (_tmpFileExt != null) {
          if (_tmpFileExt.getMimeType() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpFileExt.getMimeType());
          }
          final int _tmp_2 = _tmpFileExt.isThumbExists() ? 1 : 0;
          stmt.bindLong(21, _tmp_2);
          if (_tmpFileExt.getLocalName() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpFileExt.getLocalName());
          }
          if (_tmpFileExt.getMd5() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpFileExt.getMd5());
          }
          if (_tmpFileExt.getSha1() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpFileExt.getSha1());
          }
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // As on insert, a FolderExt with a null hash is written the same as no FolderExt at all.
        final FolderExt _tmpFolderExt = value.getFolderExt();
        if (_tmpFolderExt != null) {
          if (_tmpFolderExt.getHash() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpFolderExt.getHash());
          }
        } else {
          stmt.bindNull(25);
        }
        // Parameter 26 is the key of the WHERE clause
        if (value.getPkey() == null) {
          // With a null key the WHERE clause is `_id = NULL`, which matches nothing, so that
          // entity adds 0 to the count that update returns.
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getPkey());
        }
      }
    };
  }

  /**
   * Inserts every entity in one transaction and returns one row id per argument, in argument
   * order. Rows skipped by OR IGNORE get -1. Calling it with no arguments returns an empty array.
   * If any insert throws, the success mark is never set and endTransaction rolls back the whole
   * batch.
   */
  @Override
  public Long[] insertFileMetas(final FileMeta... fileMetas) {
    // The transaction groups all inserts into one commit, so a reader never sees only part of the
    // batch.
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfFileMeta.insertAndReturnIdsArrayBox(fileMetas);
      // This must run after the adapter call: it is reached only when every insert succeeded.
      // Without it, endTransaction would roll the batch back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Placed in finally so the transaction is always closed, even when an insert throws; an open
      // transaction would block later writers on this database.
      __db.endTransaction();
    }
  }

  /**
   * Emits, and re-emits on each change to file_meta, the directory row itself (path equals
   * parentPath) together with its direct children (parent_path equals parentPath). For example,
   * with parentPath "/docs" it returns the "/docs" row and rows whose parent_path is "/docs", but
   * not a row whose parent_path is "/docs/sub". A null uid binds NULL, and `uid = NULL` is never
   * true, so the list is empty.
   */
  @Override
  public Flowable<List<FileMeta>> observeFileMetasInDir(String uid, String parentPath) {
    final String _sql = "SELECT * FROM file_meta WHERE uid = ? AND (path = ? OR parent_path = ?)";
    // The argument count, 3, must equal the number of placeholders in the SQL. parentPath fills
    // two of them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (parentPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentPath);
    }
    _argIndex = 3;
    // The second copy of parentPath fills the parent_path test. If either copy were dropped,
    // placeholder 3 would stay unbound and that test would get no value.
    if (parentPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentPath);
    }
    // RxRoom re-runs the Callable whenever file_meta is reported changed, so each emission is a
    // fresh full list. The statement is bound once here and reused for every run, which is why it
    // is not released after a run.
    return RxRoom.createFlowable(__db, new String[]{"file_meta"}, new Callable<List<FileMeta>>() {
      @Override
      public List<FileMeta> call() {
        // A new cursor is opened for each run and closed in the finally below, so runs never share
        // cursor state.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name for each run, so the order of columns returned
          // by `SELECT *` does not matter. A missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
          final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
          final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
          final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
          final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
          final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
          final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
          final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
          final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
          final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
          final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
          // The list is presized to the row count. An empty result yields an empty list, which is
          // still emitted, never null.
          final List<FileMeta> _result = new ArrayList<FileMeta>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileMeta _item;
            final Long _tmpPkey;
            // The key is boxed, so a NULL _id becomes a null Long instead of being read as a
            // number.
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpParentPath;
            _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final long _tmpBytes;
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final boolean _tmpIsFolder;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
            // Any nonzero stored value counts as true, matching the 1/0 encoding used by the bind
            // methods.
            _tmpIsFolder = _tmp != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpModifiedTime;
            _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
            final String _tmpRev;
            _tmpRev = _cursor.getString(_cursorIndexOfRev);
            final String _tmpRevision;
            _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
            final String _tmpShareStatus;
            _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
            final String _tmpShareCopyRef;
            _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
            final String _tmpShareFriend;
            _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
            final String _tmpLinkCommon;
            _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
            final String _tmpAccessCode;
            _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
            final FileExt _tmpFileExt;
            // A FileExt is built when at least one of its five columns is not NULL. A row written
            // with a null FileExt has all five NULL and so gets a null FileExt back.
            if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
              final String _tmpMimeType;
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
              final boolean _tmpIsThumbExists;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
              _tmpIsThumbExists = _tmp_2 != 0;
              final String _tmpLocalName;
              _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
              final String _tmpMd5;
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
              final String _tmpSha1;
              _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
              _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
            }  else  {
              _tmpFileExt = null;
            }
            final FolderExt _tmpFolderExt;
            // FolderExt depends only on hash: a NULL hash gives null, any other value gives a
            // FolderExt that wraps it.
            if (!_cursor.isNull(_cursorIndexOfHash)) {
              final String _tmpHash;
              _tmpHash = _cursor.getString(_cursorIndexOfHash);
              _tmpFolderExt = new FolderExt(_tmpHash);
            }  else  {
              _tmpFolderExt = null;
            }
            // The arguments follow FileMeta's constructor order, with the two embedded objects
            // last; a change to that constructor has to be mirrored in every reader here.
            _item = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement can only be returned to the pool once no more runs can happen, so release is
      // tied to the Callable being garbage-collected rather than to any single run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Like observeFileMetasInDir, this re-emits on every change to file_meta. filename is passed to
   * LIKE as is, so the caller supplies any wildcards. For example, "%report%" matches any filename
   * containing "report", while "report" matches only that exact name, ignoring ASCII case under
   * SQLite's default LIKE.
   */
  @Override
  public Flowable<List<FileMeta>> observeSearchResults(String uid, String filename) {
    final String _sql = "SELECT * FROM file_meta WHERE uid = ? AND filename LIKE ?";
    // Two placeholders: the user id and the LIKE pattern.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    // A null pattern binds NULL, and `filename LIKE NULL` is never true, so the list is empty.
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    // The Callable runs the same query and row mapping as observeFileMetasInDir, and the statement
    // likewise lives until finalize.
    return RxRoom.createFlowable(__db, new String[]{"file_meta"}, new Callable<List<FileMeta>>() {
      @Override
      public List<FileMeta> call() {
        // Each run opens and closes its own cursor over the reused statement.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
          final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
          final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
          final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
          final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
          final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
          final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
          final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
          final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
          final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
          final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
          // An empty match emits an empty list.
          final List<FileMeta> _result = new ArrayList<FileMeta>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileMeta _item;
            final Long _tmpPkey;
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpParentPath;
            _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final long _tmpBytes;
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final boolean _tmpIsFolder;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
            _tmpIsFolder = _tmp != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpModifiedTime;
            _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
            final String _tmpRev;
            _tmpRev = _cursor.getString(_cursorIndexOfRev);
            final String _tmpRevision;
            _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
            final String _tmpShareStatus;
            _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
            final String _tmpShareCopyRef;
            _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
            final String _tmpShareFriend;
            _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
            final String _tmpLinkCommon;
            _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
            final String _tmpAccessCode;
            _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
            final FileExt _tmpFileExt;
            // The same all-five-NULL test decides whether a FileExt is rebuilt.
            if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
              final String _tmpMimeType;
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
              final boolean _tmpIsThumbExists;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
              _tmpIsThumbExists = _tmp_2 != 0;
              final String _tmpLocalName;
              _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
              final String _tmpMd5;
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
              final String _tmpSha1;
              _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
              _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
            }  else  {
              _tmpFileExt = null;
            }
            final FolderExt _tmpFolderExt;
            if (!_cursor.isNull(_cursorIndexOfHash)) {
              final String _tmpHash;
              _tmpHash = _cursor.getString(_cursorIndexOfHash);
              _tmpFolderExt = new FolderExt(_tmpHash);
            }  else  {
              _tmpFolderExt = null;
            }
            _item = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this Callable is collected, because every
      // emission reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Deletes each entity by its _id inside one transaction. Entities whose key matches no row are
   * passed over without error, and the number of rows removed is not returned. If any delete
   * throws, none of the deletes in the batch are kept.
   */
  @Override
  public void deleteFileMetas(final List<FileMeta> fileMetas) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete statement once for each list element.
      __deletionAdapterOfFileMeta.handleMultiple(fileMetas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the total number of rows changed, summed across the list. For example, for three
   * entities where one has a null key or a key not in the table, it returns 2. An empty list
   * returns 0 and changes nothing.
   */
  @Override
  public int updateFileMetas(final List<FileMeta> fileMetas) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the summed row count; it is added to 0, so _total is exactly that
      // sum.
      _total +=__updateAdapterOfFileMeta.handleMultiple(fileMetas);
      // Marked successful only after every update ran. An OR ABORT failure skips this line and the
      // batch rolls back.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form of updateFileMetas, with the same single transaction, the same count semantics
   * and the same rollback on failure; calling it with no arguments returns 0.
   */
  @Override
  public int update(final FileMeta... fileMetas) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfFileMeta.handleMultiple(fileMetas);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs at once on the calling thread and returns the direct children of parentPath: rows whose
   * parent_path equals it exactly. Unlike observeFileMetasInDir, it does not include the
   * directory's own row. For example, with parentPath "/a" it returns "/a/x" when that row's
   * parent_path is "/a", but not "/a" itself.
   */
  @Override
  public List<FileMeta> getChildren(String uid, String parentPath) {
    final String _sql = "SELECT * FROM file_meta WHERE uid = ? AND parent_path = ?";
    // This statement is used for a single query, so it is released in the finally block below
    // rather than in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (parentPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentPath);
    }
    // The query runs synchronously; the cursor is fully consumed before the method returns.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
      final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
      final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
      final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
      final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
      final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
      final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
      final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
      final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      // The result is a plain list with no change tracking; a later change to the table is not
      // reflected in it.
      final List<FileMeta> _result = new ArrayList<FileMeta>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileMeta _item;
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpParentPath;
        _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        final String _tmpModifiedTime;
        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
        final String _tmpRev;
        _tmpRev = _cursor.getString(_cursorIndexOfRev);
        final String _tmpRevision;
        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
        final String _tmpShareStatus;
        _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
        final String _tmpShareCopyRef;
        _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
        final String _tmpShareFriend;
        _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
        final String _tmpLinkCommon;
        _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
        final String _tmpAccessCode;
        _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
        final FileExt _tmpFileExt;
        // A FileExt is rebuilt only when at least one of the five columns holds a value.
        if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          final boolean _tmpIsThumbExists;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
          _tmpIsThumbExists = _tmp_2 != 0;
          final String _tmpLocalName;
          _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
          final String _tmpMd5;
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          final String _tmpSha1;
          _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
          _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
        }  else  {
          _tmpFileExt = null;
        }
        final FolderExt _tmpFolderExt;
        if (!_cursor.isNull(_cursorIndexOfHash)) {
          final String _tmpHash;
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
          _tmpFolderExt = new FolderExt(_tmpHash);
        }  else  {
          _tmpFolderExt = null;
        }
        _item = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the statement is then returned to the pool. Both happen
      // even if mapping a row throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the row with this _id and re-emits it after every change to file_meta. When no row
   * matches, the Callable returns null. RxRoom's Flowable does not emit a null, so subscribers get
   * nothing until a matching row exists.
   */
  @Override
  public Flowable<FileMeta> observeFileMetaById(long id) {
    // LIMIT 1 keeps the cursor to at most one row, which the moveToFirst check below relies on.
    final String _sql = "SELECT * FROM file_meta WHERE _id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // id is a primitive long, so there is no null branch. An id with no stored row simply yields
    // no row.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createFlowable(__db, new String[]{"file_meta"}, new Callable<FileMeta>() {
      @Override
      public FileMeta call() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
          final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
          final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
          final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
          final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
          final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
          final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
          final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
          final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
          final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
          final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
          final FileMeta _result;
          // moveToFirst is false on an empty cursor, which leads to the null result.
          if(_cursor.moveToFirst()) {
            final Long _tmpPkey;
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpParentPath;
            _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final long _tmpBytes;
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final boolean _tmpIsFolder;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
            _tmpIsFolder = _tmp != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpModifiedTime;
            _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
            final String _tmpRev;
            _tmpRev = _cursor.getString(_cursorIndexOfRev);
            final String _tmpRevision;
            _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
            final String _tmpShareStatus;
            _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
            final String _tmpShareCopyRef;
            _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
            final String _tmpShareFriend;
            _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
            final String _tmpLinkCommon;
            _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
            final String _tmpAccessCode;
            _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
            final FileExt _tmpFileExt;
            if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
              final String _tmpMimeType;
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
              final boolean _tmpIsThumbExists;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
              _tmpIsThumbExists = _tmp_2 != 0;
              final String _tmpLocalName;
              _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
              final String _tmpMd5;
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
              final String _tmpSha1;
              _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
              _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
            }  else  {
              _tmpFileExt = null;
            }
            final FolderExt _tmpFolderExt;
            if (!_cursor.isNull(_cursorIndexOfHash)) {
              final String _tmpHash;
              _tmpHash = _cursor.getString(_cursorIndexOfHash);
              _tmpFolderExt = new FolderExt(_tmpHash);
            }  else  {
              _tmpFolderExt = null;
            }
            _result = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
          } else {
            // A null here is the "no such row" case; RxRoom filters it out rather than passing
            // null to subscribers.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement outlives each run and is released only when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking lookup by user and path that returns null when nothing matches. If several rows share
   * the same uid and path, only the first one the query yields is mapped, because of LIMIT 1.
   */
  @Override
  public FileMeta getFileMeta(String uid, String path) {
    final String _sql = "SELECT * FROM file_meta WHERE uid = ? AND path = ? LIMIT 1";
    // Two placeholders, for uid and then path. A null for either binds NULL, which matches no row,
    // so the result is null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
      final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
      final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
      final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
      final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
      final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
      final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
      final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
      final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final FileMeta _result;
      // If the cursor is empty, no column is read and the method returns null.
      if(_cursor.moveToFirst()) {
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpParentPath;
        _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        final String _tmpModifiedTime;
        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
        final String _tmpRev;
        _tmpRev = _cursor.getString(_cursorIndexOfRev);
        final String _tmpRevision;
        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
        final String _tmpShareStatus;
        _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
        final String _tmpShareCopyRef;
        _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
        final String _tmpShareFriend;
        _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
        final String _tmpLinkCommon;
        _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
        final String _tmpAccessCode;
        _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
        final FileExt _tmpFileExt;
        if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          final boolean _tmpIsThumbExists;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
          _tmpIsThumbExists = _tmp_2 != 0;
          final String _tmpLocalName;
          _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
          final String _tmpMd5;
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          final String _tmpSha1;
          _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
          _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
        }  else  {
          _tmpFileExt = null;
        }
        final FolderExt _tmpFolderExt;
        if (!_cursor.isNull(_cursorIndexOfHash)) {
          final String _tmpHash;
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
          _tmpFolderExt = new FolderExt(_tmpHash);
        }  else  {
          _tmpFolderExt = null;
        }
        _result = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
      } else {
        // Callers must handle null; no exception signals a missing row.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool here because this method never reuses it.
      _statement.release();
    }
  }

  /**
   * Looks up all rows whose _id appears in ids. Unlike the Flowable methods, the Maybe runs its
   * Callable once per subscription and does not re-run when the table changes. Rows come back in
   * database order, not in the order of ids. A repeated id yields its row once. A null array
   * throws a NullPointerException at once, at ids.length, before any Maybe exists.
   */
  @Override
  public Maybe<List<FileMeta>> observeFileMetasByIds(long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM file_meta WHERE _id in (");
    final int _inputSize = ids.length;
    // One placeholder is appended for each id. For example, ids {4, 9} give "SELECT * FROM
    // file_meta WHERE _id in (?,?)", with 4 bound at index 1 and 9 at index 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the SQL has no other placeholders, and
    // acquire must be told exactly that many.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding starts at 1 and advances once per id, so each placeholder receives the id at the
    // same position in the array.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // fromCallable defers the query until subscription. Each subscriber runs it again against the
    // same bound statement, and a non-null list, even an empty one, completes as a success.
    return Maybe.fromCallable(new Callable<List<FileMeta>>() {
      @Override
      public List<FileMeta> call() {
        // Every subscription opens and closes its own cursor.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
          final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
          final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
          final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
          final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
          final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
          final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
          final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
          final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
          final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
          final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
          final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
          final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
          final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
          final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
          final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
          // The list is never null, so the Maybe always emits a value and never completes empty.
          final List<FileMeta> _result = new ArrayList<FileMeta>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileMeta _item_1;
            final Long _tmpPkey;
            if (_cursor.isNull(_cursorIndexOfPkey)) {
              _tmpPkey = null;
            } else {
              _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
            }
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpParentPath;
            _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
            final String _tmpFilename;
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final long _tmpBytes;
            _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpRoot;
            _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
            final boolean _tmpIsFolder;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
            _tmpIsFolder = _tmp != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpModifiedTime;
            _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
            final String _tmpRev;
            _tmpRev = _cursor.getString(_cursorIndexOfRev);
            final String _tmpRevision;
            _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
            final String _tmpShareStatus;
            _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
            final String _tmpShareCopyRef;
            _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
            final String _tmpShareFriend;
            _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
            final String _tmpLinkCommon;
            _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
            final String _tmpAccessCode;
            _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
            final FileExt _tmpFileExt;
            // The same all-five-NULL rule as the other readers decides whether a FileExt is
            // rebuilt.
            if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
              final String _tmpMimeType;
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
              final boolean _tmpIsThumbExists;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
              _tmpIsThumbExists = _tmp_2 != 0;
              final String _tmpLocalName;
              _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
              final String _tmpMd5;
              _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
              final String _tmpSha1;
              _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
              _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
            }  else  {
              _tmpFileExt = null;
            }
            final FolderExt _tmpFolderExt;
            if (!_cursor.isNull(_cursorIndexOfHash)) {
              final String _tmpHash;
              _tmpHash = _cursor.getString(_cursorIndexOfHash);
              _tmpFolderExt = new FolderExt(_tmpHash);
            }  else  {
              _tmpFolderExt = null;
            }
            _item_1 = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is bound once and may serve several subscriptions, so it is released only
      // when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking query for the row at path plus every row whose path matches the caller-supplied LIKE
   * pattern. For example, with path "/a" and likePath "/a/%" it returns "/a" and every row below
   * it at any depth, but not "/ab". Any '%' or '_' inside likePath acts as a wildcard.
   */
  @Override
  public List<FileMeta> getFileMetasWithChildren(String uid, String path, String likePath) {
    // The OR keeps the exact-path row in the result even when likePath does not match it, as in
    // the "/a" and "/a/%" example.
    final String _sql = "SELECT * FROM file_meta WHERE uid = ? AND (path = ? OR path LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 3;
    // A null likePath binds NULL, so `path LIKE NULL` never matches and only the exact-path row,
    // if any, is returned.
    if (likePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, likePath);
    }
    // The query runs at once on the caller's thread, with no transaction around it.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parent_path");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfBytes = _cursor.getColumnIndexOrThrow("bytes");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfRoot = _cursor.getColumnIndexOrThrow("root");
      final int _cursorIndexOfIsFolder = _cursor.getColumnIndexOrThrow("is_folder");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("is_deleted");
      final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
      final int _cursorIndexOfRev = _cursor.getColumnIndexOrThrow("rev");
      final int _cursorIndexOfRevision = _cursor.getColumnIndexOrThrow("revision");
      final int _cursorIndexOfShareStatus = _cursor.getColumnIndexOrThrow("share_status");
      final int _cursorIndexOfShareCopyRef = _cursor.getColumnIndexOrThrow("share_copy_ref");
      final int _cursorIndexOfShareFriend = _cursor.getColumnIndexOrThrow("share_friend");
      final int _cursorIndexOfLinkCommon = _cursor.getColumnIndexOrThrow("link_common");
      final int _cursorIndexOfAccessCode = _cursor.getColumnIndexOrThrow("access_code");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
      final int _cursorIndexOfIsThumbExists = _cursor.getColumnIndexOrThrow("is_thumb_exists");
      final int _cursorIndexOfLocalName = _cursor.getColumnIndexOrThrow("localName");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfSha1 = _cursor.getColumnIndexOrThrow("sha1");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      // An empty match returns an empty list rather than null.
      final List<FileMeta> _result = new ArrayList<FileMeta>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileMeta _item;
        final Long _tmpPkey;
        if (_cursor.isNull(_cursorIndexOfPkey)) {
          _tmpPkey = null;
        } else {
          _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
        }
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpParentPath;
        _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        final long _tmpBytes;
        _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpRoot;
        _tmpRoot = _cursor.getString(_cursorIndexOfRoot);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        final String _tmpModifiedTime;
        _tmpModifiedTime = _cursor.getString(_cursorIndexOfModifiedTime);
        final String _tmpRev;
        _tmpRev = _cursor.getString(_cursorIndexOfRev);
        final String _tmpRevision;
        _tmpRevision = _cursor.getString(_cursorIndexOfRevision);
        final String _tmpShareStatus;
        _tmpShareStatus = _cursor.getString(_cursorIndexOfShareStatus);
        final String _tmpShareCopyRef;
        _tmpShareCopyRef = _cursor.getString(_cursorIndexOfShareCopyRef);
        final String _tmpShareFriend;
        _tmpShareFriend = _cursor.getString(_cursorIndexOfShareFriend);
        final String _tmpLinkCommon;
        _tmpLinkCommon = _cursor.getString(_cursorIndexOfLinkCommon);
        final String _tmpAccessCode;
        _tmpAccessCode = _cursor.getString(_cursorIndexOfAccessCode);
        final FileExt _tmpFileExt;
        // As in every other reader, a FileExt is rebuilt only when at least one of its five
        // columns is not NULL.
        if (! (_cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsThumbExists) && _cursor.isNull(_cursorIndexOfLocalName) && _cursor.isNull(_cursorIndexOfMd5) && _cursor.isNull(_cursorIndexOfSha1))) {
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          final boolean _tmpIsThumbExists;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumbExists);
          _tmpIsThumbExists = _tmp_2 != 0;
          final String _tmpLocalName;
          _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
          final String _tmpMd5;
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          final String _tmpSha1;
          _tmpSha1 = _cursor.getString(_cursorIndexOfSha1);
          _tmpFileExt = new FileExt(_tmpMimeType,_tmpIsThumbExists,_tmpLocalName,_tmpMd5,_tmpSha1);
        }  else  {
          _tmpFileExt = null;
        }
        final FolderExt _tmpFolderExt;
        // FolderExt is rebuilt only when the hash column holds a value.
        if (!_cursor.isNull(_cursorIndexOfHash)) {
          final String _tmpHash;
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
          _tmpFolderExt = new FolderExt(_tmpHash);
        }  else  {
          _tmpFolderExt = null;
        }
        _item = new FileMeta(_tmpPkey,_tmpUid,_tmpPath,_tmpParentPath,_tmpFilename,_tmpSize,_tmpBytes,_tmpIcon,_tmpRoot,_tmpIsFolder,_tmpIsDeleted,_tmpModifiedTime,_tmpRev,_tmpRevision,_tmpShareStatus,_tmpShareCopyRef,_tmpShareFriend,_tmpLinkCommon,_tmpAccessCode,_tmpFileExt,_tmpFolderExt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, so both are freed even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
