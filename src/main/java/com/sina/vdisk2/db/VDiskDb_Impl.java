/*
 * Defines the SQLite schema for seven tables (user, file_meta, download_task, upload_task,
 * upload_segment, search_word and ad_config) and hands out the data access objects that work on
 * them. createOpenHelper wires a RoomOpenHelper delegate that can create, drop and check these
 * tables, then asks the factory in the DatabaseConfiguration to build the open helper.
 * createInvalidationTracker registers the same seven table names so that changes to them can be
 * observed. Each DAO getter creates its object on first use and caches it in a volatile field,
 * under a lock on this database object. clearAllTables empties every table in one transaction,
 * then checkpoints the log and vacuums the file. The table list appears in five places (create,
 * drop, validate, clear and the tracker), so any table added or renamed must be changed in all of
 * them.
 */
package com.sina.vdisk2.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sina.vdisk2.db.dao.AdConfigDao;
import com.sina.vdisk2.db.dao.AdConfigDaoImpl;
import com.sina.vdisk2.db.dao.DownloadTaskDao;
import com.sina.vdisk2.db.dao.DownloadTaskDaoImpl;
import com.sina.vdisk2.db.dao.FileMetaDao;
import com.sina.vdisk2.db.dao.FileMetaDaoImpl;
import com.sina.vdisk2.db.dao.SearchWordDao;
import com.sina.vdisk2.db.dao.SearchWordDaoImpl;
import com.sina.vdisk2.db.dao.UploadSegmentDao;
import com.sina.vdisk2.db.dao.UploadSegmentDaoImpl;
import com.sina.vdisk2.db.dao.UploadTaskDao;
import com.sina.vdisk2.db.dao.UploadTaskDaoImpl;
import com.sina.vdisk2.db.dao.UserDao;
import com.sina.vdisk2.db.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class behind VDiskDb. The inherited mDatabase and mCallbacks fields and the
 * transaction helpers it calls come from the Room base class.
 */
@SuppressWarnings("unchecked")
public final class VDiskDb_Impl extends VDiskDb {
  /**
   * Each of the seven DAO fields stays null until its getter first runs. They are volatile so that
   * a thread taking the unsynchronized fast path in a getter sees a DAO that is fully built.
   * Without volatile it could see a reference to a half-built object.
   */
  private volatile UserDao _userDao;

  private volatile FileMetaDao _fileMetaDao;

  private volatile SearchWordDao _searchWordDao;

  private volatile UploadSegmentDao _uploadSegmentDao;

  private volatile UploadTaskDao _uploadTaskDao;

  private volatile AdConfigDao _adConfigDao;

  private volatile DownloadTaskDao _downloadTaskDao;

  @Override
  public void clearAllTables() {
    // Room throws here when this is called on the main thread, unless the configuration allowed
    // main-thread queries. Seven deletes plus a VACUUM can block for a long time.
    super.assertNotMainThread();
    // Getting the writable database may open the file first. Opening can run createAllTables, a
    // migration and validateMigration before any delete runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the base class rather than straight to _db so that Room's own
      // per-transaction steps run. All seven deletes then commit or roll back as one unit.
      super.beginTransaction();
      // The delete order does not matter, because validateMigration declares no foreign keys for
      // any table. No delete can be blocked by rows in another table.
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `file_meta`");
      _db.execSQL("DELETE FROM `download_task`");
      _db.execSQL("DELETE FROM `upload_task`");
      _db.execSQL("DELETE FROM `upload_segment`");
      _db.execSQL("DELETE FROM `search_word`");
      _db.execSQL("DELETE FROM `ad_config`");
      // Without this mark, endTransaction rolls back every delete above.
      super.setTransactionSuccessful();
    } finally {
      // This runs in finally, so the transaction is closed even when a delete throws; in that case
      // the rows are kept. The checkpoint and the VACUUM check below also run after a failed
      // delete.
      super.endTransaction();
      // In write-ahead-log mode, a FULL checkpoint copies the log into the main database file, so
      // the VACUUM that follows can work on the emptied pages. The returned cursor is closed at
      // once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. If the caller is still inside an outer
      // transaction, the file is not compacted, but the rows are still gone once that transaction
      // commits.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the real table names exactly. A table missing from this list would
    // not be tracked, so its changes would not notify observers.
    return new InvalidationTracker(this, "user","file_meta","download_task","upload_task","upload_segment","search_word","ad_config");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number 2 is the schema version that Room compares with the version stored in the file to
    // decide whether migrations must run. The two strings passed after this delegate are checked
    // against the hash that createAllTables stores in room_master_table, and a mismatch stops the
    // database from opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each NOT NULL here must match a notNull value of true for the same column in
        // validateMigration, and each type must match as well. A change made in only one place
        // makes validation throw after the next migration. The unique index on uid allows only one
        // user row per uid. An insert with an existing uid fails unless the statement chooses
        // another conflict action.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`pkey` INTEGER PRIMARY KEY AUTOINCREMENT, `gender` TEXT, `user_name` TEXT, `verified` TEXT, `profile_image_url` TEXT, `consumed` TEXT NOT NULL, `quota` TEXT NOT NULL, `uid` TEXT NOT NULL, `avatar_large` TEXT, `member_end_time` TEXT, `sina_uid` TEXT NOT NULL, `screen_name` TEXT, `member_start_time` TEXT, `member_status` TEXT NOT NULL, `member_union` INTEGER NOT NULL, `location` TEXT, `type_describe` TEXT, `level` INTEGER, `is_vdisk_member_expired` INTEGER NOT NULL, `is_vdisk_member_in_renewal_period` INTEGER NOT NULL, `is_vdisk_member` INTEGER NOT NULL, `is_union_member` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_user_uid` ON `user` (`uid`)");
        // The unique (uid, path) index allows at most one row per path for each uid. The other two
        // indexes let lookups by uid with parent_path, and lookups by filename, avoid a full table
        // scan.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_meta` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT NOT NULL, `path` TEXT NOT NULL, `parent_path` TEXT NOT NULL, `filename` TEXT NOT NULL, `size` TEXT NOT NULL, `bytes` INTEGER NOT NULL, `icon` TEXT NOT NULL, `root` TEXT NOT NULL, `is_folder` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `modified_time` TEXT NOT NULL, `rev` TEXT NOT NULL, `revision` TEXT NOT NULL, `share_status` TEXT NOT NULL, `share_copy_ref` TEXT NOT NULL, `share_friend` TEXT NOT NULL, `link_common` TEXT NOT NULL, `access_code` TEXT NOT NULL, `mime_type` TEXT, `is_thumb_exists` INTEGER, `localName` TEXT, `md5` TEXT, `sha1` TEXT, `hash` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_file_meta_uid_path` ON `file_meta` (`uid`, `path`)");
        _db.execSQL("CREATE  INDEX `index_file_meta_uid_parent_path` ON `file_meta` (`uid`, `parent_path`)");
        _db.execSQL("CREATE  INDEX `index_file_meta_filename` ON `file_meta` (`filename`)");
        // Download rows are unique per (uid, path_or_copy_ref). The sha1 and status columns get
        // separate non-unique indexes for lookups on either one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_task` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT NOT NULL, `path_or_copy_ref` TEXT NOT NULL, `root` TEXT NOT NULL, `direct_url` TEXT NOT NULL, `local_name` TEXT NOT NULL, `temp_name` TEXT NOT NULL, `display_name` TEXT NOT NULL, `size` TEXT NOT NULL, `bytes` INTEGER NOT NULL, `icon` TEXT NOT NULL, `md5` TEXT NOT NULL, `sha1` TEXT NOT NULL, `mime_type` TEXT NOT NULL, `modified_time` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `download_source` INTEGER NOT NULL, `status` INTEGER NOT NULL, `download_bytes` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `errorCode` TEXT NOT NULL, `latest_used` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_download_task_uid` ON `download_task` (`uid`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_download_task_uid_path_or_copy_ref` ON `download_task` (`uid`, `path_or_copy_ref`)");
        _db.execSQL("CREATE  INDEX `index_download_task_sha1` ON `download_task` (`sha1`)");
        _db.execSQL("CREATE  INDEX `index_download_task_status` ON `download_task` (`status`)");
        // upload_task has no unique index, so the schema itself does not stop two rows with the
        // same uid, path or sha1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_task` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT NOT NULL, `localPath` TEXT NOT NULL, `root` TEXT NOT NULL, `path` TEXT NOT NULL, `filename` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `bytes` INTEGER NOT NULL, `sha1` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `status` INTEGER NOT NULL, `upload_bytes` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `upload_id` TEXT NOT NULL, `upload_key` TEXT NOT NULL, `error_code` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_upload_task_uid` ON `upload_task` (`uid`)");
        _db.execSQL("CREATE  INDEX `index_upload_task_status` ON `upload_task` (`status`)");
        _db.execSQL("CREATE  INDEX `index_upload_task_sha1` ON `upload_task` (`sha1`)");
        // The unique (uid, upload_id, segment_num) index allows one row per segment number within
        // an upload. The separate (uid, upload_id) index covers lookups that do not give a segment
        // number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_segment` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT NOT NULL, `upload_id` TEXT NOT NULL, `segment_num` INTEGER NOT NULL, `uri` TEXT, `md5` TEXT NOT NULL, `status` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `byte_count` INTEGER NOT NULL, `upload_bytes` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_upload_segment_uid_upload_id` ON `upload_segment` (`uid`, `upload_id`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_upload_segment_uid_upload_id_segment_num` ON `upload_segment` (`uid`, `upload_id`, `segment_num`)");
        _db.execSQL("CREATE  INDEX `index_upload_segment_segment_num` ON `upload_segment` (`segment_num`)");
        // A search word can be stored only once for each uid and type. For example, the same word
        // saved under two different type values gives two rows, but saving it twice under one type
        // breaks the unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_word` (`pkey` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT NOT NULL, `uid` TEXT NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_search_word_uid_type_word` ON `search_word` (`uid`, `type`, `word`)");
        // Each uid has at most one ad_config row per ad_spot. The column named show is wrapped in
        // backticks like every other name, so it is read as a column name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_config` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT NOT NULL, `ad_spot` TEXT NOT NULL, `show` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_ad_config_uid_ad_spot` ON `ad_config` (`uid`, `ad_spot`)");
        // room_master_table holds the schema identity hash that RoomOpenHelper reads on each open
        // to confirm the file matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps a single row, so writing again replaces the
        // stored hash rather than adding a second row. The value must equal the first hash string
        // given to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"65a3db1a5687280791124db5e5931788\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Indexes are dropped together with their tables in SQLite, so no separate DROP INDEX is
        // needed. room_master_table is not dropped here, and createAllTables overwrites its row
        // when the schema is rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `file_meta`");
        _db.execSQL("DROP TABLE IF EXISTS `download_task`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_task`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_segment`");
        _db.execSQL("DROP TABLE IF EXISTS `search_word`");
        _db.execSQL("DROP TABLE IF EXISTS `ad_config`");
      }

      // Runs after createAllTables on a new database and forwards the event to each callback
      // registered on the builder, in the order they were registered. mCallbacks is null when none
      // were registered, so the null check avoids a NullPointerException.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first and the invalidation tracker is set up second, so any callback
        // that queries in its onOpen sees an open database whose table changes are already
        // tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected TableInfo for each table, reads the actual one from the file and
        // throws an IllegalStateException on the first mismatch, with both descriptions in the
        // message. A thrown exception here fails the open after a migration. Each Column takes a
        // name, a type affinity, a not-null flag and a primary key position: 1 for the single key
        // column and 0 for all others. For example, pkey is INTEGER, not-null false and position
        // 1, because INTEGER PRIMARY KEY was declared without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(22);
        _columnsUser.put("pkey", new TableInfo.Column("pkey", "INTEGER", false, 1));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsUser.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsUser.put("verified", new TableInfo.Column("verified", "TEXT", false, 0));
        _columnsUser.put("profile_image_url", new TableInfo.Column("profile_image_url", "TEXT", false, 0));
        _columnsUser.put("consumed", new TableInfo.Column("consumed", "TEXT", true, 0));
        _columnsUser.put("quota", new TableInfo.Column("quota", "TEXT", true, 0));
        _columnsUser.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsUser.put("avatar_large", new TableInfo.Column("avatar_large", "TEXT", false, 0));
        _columnsUser.put("member_end_time", new TableInfo.Column("member_end_time", "TEXT", false, 0));
        _columnsUser.put("sina_uid", new TableInfo.Column("sina_uid", "TEXT", true, 0));
        _columnsUser.put("screen_name", new TableInfo.Column("screen_name", "TEXT", false, 0));
        _columnsUser.put("member_start_time", new TableInfo.Column("member_start_time", "TEXT", false, 0));
        _columnsUser.put("member_status", new TableInfo.Column("member_status", "TEXT", true, 0));
        _columnsUser.put("member_union", new TableInfo.Column("member_union", "INTEGER", true, 0));
        _columnsUser.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsUser.put("type_describe", new TableInfo.Column("type_describe", "TEXT", false, 0));
        _columnsUser.put("level", new TableInfo.Column("level", "INTEGER", false, 0));
        _columnsUser.put("is_vdisk_member_expired", new TableInfo.Column("is_vdisk_member_expired", "INTEGER", true, 0));
        _columnsUser.put("is_vdisk_member_in_renewal_period", new TableInfo.Column("is_vdisk_member_in_renewal_period", "INTEGER", true, 0));
        _columnsUser.put("is_vdisk_member", new TableInfo.Column("is_vdisk_member", "INTEGER", true, 0));
        _columnsUser.put("is_union_member", new TableInfo.Column("is_union_member", "INTEGER", true, 0));
        // Empty because no table in this schema declares a foreign key. A migration that adds one
        // would make the equality check below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        // The index name, its unique flag and its column order must match the CREATE INDEX
        // statement exactly. Here that is index_user_uid, unique, on uid alone.
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        _indicesUser.add(new TableInfo.Index("index_user_uid", true, Arrays.asList("uid")));
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the table as it now stands in the open database file, including its columns,
        // foreign keys and indexes.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Equality covers the table name, the columns, the foreign keys and the indexes together.
        // A renamed index, or a column whose nullability changed, is enough to throw.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.sina.vdisk2.db.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // The capacity argument is the column count, 25 for file_meta. It only sizes the map at
        // the start, and the map still grows if more entries are added.
        final HashMap<String, TableInfo.Column> _columnsFileMeta = new HashMap<String, TableInfo.Column>(25);
        _columnsFileMeta.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsFileMeta.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsFileMeta.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsFileMeta.put("parent_path", new TableInfo.Column("parent_path", "TEXT", true, 0));
        _columnsFileMeta.put("filename", new TableInfo.Column("filename", "TEXT", true, 0));
        _columnsFileMeta.put("size", new TableInfo.Column("size", "TEXT", true, 0));
        _columnsFileMeta.put("bytes", new TableInfo.Column("bytes", "INTEGER", true, 0));
        _columnsFileMeta.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
        _columnsFileMeta.put("root", new TableInfo.Column("root", "TEXT", true, 0));
        _columnsFileMeta.put("is_folder", new TableInfo.Column("is_folder", "INTEGER", true, 0));
        _columnsFileMeta.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0));
        _columnsFileMeta.put("modified_time", new TableInfo.Column("modified_time", "TEXT", true, 0));
        _columnsFileMeta.put("rev", new TableInfo.Column("rev", "TEXT", true, 0));
        _columnsFileMeta.put("revision", new TableInfo.Column("revision", "TEXT", true, 0));
        _columnsFileMeta.put("share_status", new TableInfo.Column("share_status", "TEXT", true, 0));
        _columnsFileMeta.put("share_copy_ref", new TableInfo.Column("share_copy_ref", "TEXT", true, 0));
        _columnsFileMeta.put("share_friend", new TableInfo.Column("share_friend", "TEXT", true, 0));
        _columnsFileMeta.put("link_common", new TableInfo.Column("link_common", "TEXT", true, 0));
        _columnsFileMeta.put("access_code", new TableInfo.Column("access_code", "TEXT", true, 0));
        _columnsFileMeta.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsFileMeta.put("is_thumb_exists", new TableInfo.Column("is_thumb_exists", "INTEGER", false, 0));
        _columnsFileMeta.put("localName", new TableInfo.Column("localName", "TEXT", false, 0));
        _columnsFileMeta.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsFileMeta.put("sha1", new TableInfo.Column("sha1", "TEXT", false, 0));
        _columnsFileMeta.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileMeta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileMeta = new HashSet<TableInfo.Index>(3);
        // file_meta has three indexes. Only the (uid, path) one is unique, matching the statements
        // in createAllTables.
        _indicesFileMeta.add(new TableInfo.Index("index_file_meta_uid_path", true, Arrays.asList("uid","path")));
        _indicesFileMeta.add(new TableInfo.Index("index_file_meta_uid_parent_path", false, Arrays.asList("uid","parent_path")));
        _indicesFileMeta.add(new TableInfo.Index("index_file_meta_filename", false, Arrays.asList("filename")));
        final TableInfo _infoFileMeta = new TableInfo("file_meta", _columnsFileMeta, _foreignKeysFileMeta, _indicesFileMeta);
        final TableInfo _existingFileMeta = TableInfo.read(_db, "file_meta");
        if (! _infoFileMeta.equals(_existingFileMeta)) {
          throw new IllegalStateException("Migration didn't properly handle file_meta(com.sina.vdisk2.db.entity.FileMeta).\n"
                  + " Expected:\n" + _infoFileMeta + "\n"
                  + " Found:\n" + _existingFileMeta);
        }
        // download_task makes every non-key column not-null. This differs from file_meta, where
        // mime_type, md5 and sha1 may be null.
        final HashMap<String, TableInfo.Column> _columnsDownloadTask = new HashMap<String, TableInfo.Column>(22);
        _columnsDownloadTask.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsDownloadTask.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsDownloadTask.put("path_or_copy_ref", new TableInfo.Column("path_or_copy_ref", "TEXT", true, 0));
        _columnsDownloadTask.put("root", new TableInfo.Column("root", "TEXT", true, 0));
        _columnsDownloadTask.put("direct_url", new TableInfo.Column("direct_url", "TEXT", true, 0));
        _columnsDownloadTask.put("local_name", new TableInfo.Column("local_name", "TEXT", true, 0));
        _columnsDownloadTask.put("temp_name", new TableInfo.Column("temp_name", "TEXT", true, 0));
        _columnsDownloadTask.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
        _columnsDownloadTask.put("size", new TableInfo.Column("size", "TEXT", true, 0));
        _columnsDownloadTask.put("bytes", new TableInfo.Column("bytes", "INTEGER", true, 0));
        _columnsDownloadTask.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
        _columnsDownloadTask.put("md5", new TableInfo.Column("md5", "TEXT", true, 0));
        _columnsDownloadTask.put("sha1", new TableInfo.Column("sha1", "TEXT", true, 0));
        _columnsDownloadTask.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0));
        _columnsDownloadTask.put("modified_time", new TableInfo.Column("modified_time", "TEXT", true, 0));
        _columnsDownloadTask.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsDownloadTask.put("download_source", new TableInfo.Column("download_source", "INTEGER", true, 0));
        _columnsDownloadTask.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsDownloadTask.put("download_bytes", new TableInfo.Column("download_bytes", "INTEGER", true, 0));
        _columnsDownloadTask.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsDownloadTask.put("errorCode", new TableInfo.Column("errorCode", "TEXT", true, 0));
        _columnsDownloadTask.put("latest_used", new TableInfo.Column("latest_used", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTask = new HashSet<TableInfo.ForeignKey>(0);
        // Four indexes are expected here. Only the (uid, path_or_copy_ref) index is unique.
        final HashSet<TableInfo.Index> _indicesDownloadTask = new HashSet<TableInfo.Index>(4);
        _indicesDownloadTask.add(new TableInfo.Index("index_download_task_uid", false, Arrays.asList("uid")));
        _indicesDownloadTask.add(new TableInfo.Index("index_download_task_uid_path_or_copy_ref", true, Arrays.asList("uid","path_or_copy_ref")));
        _indicesDownloadTask.add(new TableInfo.Index("index_download_task_sha1", false, Arrays.asList("sha1")));
        _indicesDownloadTask.add(new TableInfo.Index("index_download_task_status", false, Arrays.asList("status")));
        final TableInfo _infoDownloadTask = new TableInfo("download_task", _columnsDownloadTask, _foreignKeysDownloadTask, _indicesDownloadTask);
        final TableInfo _existingDownloadTask = TableInfo.read(_db, "download_task");
        if (! _infoDownloadTask.equals(_existingDownloadTask)) {
          throw new IllegalStateException("Migration didn't properly handle download_task(com.sina.vdisk2.db.entity.DownloadTask).\n"
                  + " Expected:\n" + _infoDownloadTask + "\n"
                  + " Found:\n" + _existingDownloadTask);
        }
        // upload_task has 16 columns. Apart from the key, all of them are not-null, including
        // upload_id and upload_key.
        final HashMap<String, TableInfo.Column> _columnsUploadTask = new HashMap<String, TableInfo.Column>(16);
        _columnsUploadTask.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsUploadTask.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsUploadTask.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0));
        _columnsUploadTask.put("root", new TableInfo.Column("root", "TEXT", true, 0));
        _columnsUploadTask.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsUploadTask.put("filename", new TableInfo.Column("filename", "TEXT", true, 0));
        _columnsUploadTask.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0));
        _columnsUploadTask.put("bytes", new TableInfo.Column("bytes", "INTEGER", true, 0));
        _columnsUploadTask.put("sha1", new TableInfo.Column("sha1", "TEXT", true, 0));
        _columnsUploadTask.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsUploadTask.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsUploadTask.put("upload_bytes", new TableInfo.Column("upload_bytes", "INTEGER", true, 0));
        _columnsUploadTask.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsUploadTask.put("upload_id", new TableInfo.Column("upload_id", "TEXT", true, 0));
        _columnsUploadTask.put("upload_key", new TableInfo.Column("upload_key", "TEXT", true, 0));
        _columnsUploadTask.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadTask = new HashSet<TableInfo.ForeignKey>(0);
        // None of the three upload_task indexes is unique, which matches the schema's lack of any
        // duplicate check for this table.
        final HashSet<TableInfo.Index> _indicesUploadTask = new HashSet<TableInfo.Index>(3);
        _indicesUploadTask.add(new TableInfo.Index("index_upload_task_uid", false, Arrays.asList("uid")));
        _indicesUploadTask.add(new TableInfo.Index("index_upload_task_status", false, Arrays.asList("status")));
        _indicesUploadTask.add(new TableInfo.Index("index_upload_task_sha1", false, Arrays.asList("sha1")));
        final TableInfo _infoUploadTask = new TableInfo("upload_task", _columnsUploadTask, _foreignKeysUploadTask, _indicesUploadTask);
        final TableInfo _existingUploadTask = TableInfo.read(_db, "upload_task");
        if (! _infoUploadTask.equals(_existingUploadTask)) {
          throw new IllegalStateException("Migration didn't properly handle upload_task(com.sina.vdisk2.db.entity.UploadTask).\n"
                  + " Expected:\n" + _infoUploadTask + "\n"
                  + " Found:\n" + _existingUploadTask);
        }
        // In upload_segment, uri is the only column apart from the key that may be null.
        final HashMap<String, TableInfo.Column> _columnsUploadSegment = new HashMap<String, TableInfo.Column>(10);
        _columnsUploadSegment.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsUploadSegment.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsUploadSegment.put("upload_id", new TableInfo.Column("upload_id", "TEXT", true, 0));
        _columnsUploadSegment.put("segment_num", new TableInfo.Column("segment_num", "INTEGER", true, 0));
        _columnsUploadSegment.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsUploadSegment.put("md5", new TableInfo.Column("md5", "TEXT", true, 0));
        _columnsUploadSegment.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsUploadSegment.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0));
        _columnsUploadSegment.put("byte_count", new TableInfo.Column("byte_count", "INTEGER", true, 0));
        _columnsUploadSegment.put("upload_bytes", new TableInfo.Column("upload_bytes", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadSegment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadSegment = new HashSet<TableInfo.Index>(3);
        _indicesUploadSegment.add(new TableInfo.Index("index_upload_segment_uid_upload_id", false, Arrays.asList("uid","upload_id")));
        // This unique flag must stay true. Otherwise an existing file built with the unique index
        // would fail the comparison.
        _indicesUploadSegment.add(new TableInfo.Index("index_upload_segment_uid_upload_id_segment_num", true, Arrays.asList("uid","upload_id","segment_num")));
        _indicesUploadSegment.add(new TableInfo.Index("index_upload_segment_segment_num", false, Arrays.asList("segment_num")));
        final TableInfo _infoUploadSegment = new TableInfo("upload_segment", _columnsUploadSegment, _foreignKeysUploadSegment, _indicesUploadSegment);
        final TableInfo _existingUploadSegment = TableInfo.read(_db, "upload_segment");
        if (! _infoUploadSegment.equals(_existingUploadSegment)) {
          throw new IllegalStateException("Migration didn't properly handle upload_segment(com.sina.vdisk2.db.entity.UploadSegment).\n"
                  + " Expected:\n" + _infoUploadSegment + "\n"
                  + " Found:\n" + _existingUploadSegment);
        }
        // search_word uses pkey as its key column, as user does, while the other tables use _id.
        final HashMap<String, TableInfo.Column> _columnsSearchWord = new HashMap<String, TableInfo.Column>(4);
        _columnsSearchWord.put("pkey", new TableInfo.Column("pkey", "INTEGER", false, 1));
        _columnsSearchWord.put("word", new TableInfo.Column("word", "TEXT", true, 0));
        _columnsSearchWord.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsSearchWord.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchWord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchWord = new HashSet<TableInfo.Index>(1);
        _indicesSearchWord.add(new TableInfo.Index("index_search_word_uid_type_word", true, Arrays.asList("uid","type","word")));
        final TableInfo _infoSearchWord = new TableInfo("search_word", _columnsSearchWord, _foreignKeysSearchWord, _indicesSearchWord);
        final TableInfo _existingSearchWord = TableInfo.read(_db, "search_word");
        if (! _infoSearchWord.equals(_existingSearchWord)) {
          throw new IllegalStateException("Migration didn't properly handle search_word(com.sina.vdisk2.db.entity.SearchWord).\n"
                  + " Expected:\n" + _infoSearchWord + "\n"
                  + " Found:\n" + _existingSearchWord);
        }
        // ad_config keeps a show flag as INTEGER, with one row for each (uid, ad_spot) pair.
        final HashMap<String, TableInfo.Column> _columnsAdConfig = new HashMap<String, TableInfo.Column>(4);
        _columnsAdConfig.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsAdConfig.put("uid", new TableInfo.Column("uid", "TEXT", true, 0));
        _columnsAdConfig.put("ad_spot", new TableInfo.Column("ad_spot", "TEXT", true, 0));
        _columnsAdConfig.put("show", new TableInfo.Column("show", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdConfig = new HashSet<TableInfo.Index>(1);
        _indicesAdConfig.add(new TableInfo.Index("index_ad_config_uid_ad_spot", true, Arrays.asList("uid","ad_spot")));
        final TableInfo _infoAdConfig = new TableInfo("ad_config", _columnsAdConfig, _foreignKeysAdConfig, _indicesAdConfig);
        final TableInfo _existingAdConfig = TableInfo.read(_db, "ad_config");
        if (! _infoAdConfig.equals(_existingAdConfig)) {
          throw new IllegalStateException("Migration didn't properly handle ad_config(com.sina.vdisk2.db.entity.AdConfig).\n"
                  + " Expected:\n" + _infoAdConfig + "\n"
                  + " Found:\n" + _existingAdConfig);
        }
      }
    }, "65a3db1a5687280791124db5e5931788", "8060941c3d30f3b841e3adb16409f56e");
    // The file name comes from the configuration. In SupportSQLiteOpenHelper a null name gives an
    // in-memory database. The callback attached here is the RoomOpenHelper built above, which runs
    // create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is chosen by the configuration. The helper it returns opens the file lazily, on
    // the first request for a readable or writable database, and the delegate methods run at that
    // point.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public UserDao getUserDao() {
    // Fast path: once the DAO exists, a caller reads the volatile field and returns without taking
    // the lock.
    if (_userDao != null) {
      return _userDao;
    } else {
      // All seven getters lock on this same object. A first-time creation in one getter can
      // therefore briefly hold up first-time creation in another.
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO while this
        // one waited. Without this check, two threads could end up holding different instances.
        if(_userDao == null) {
          // The DAO is given this database, so its queries run through the open helper and
          // transaction methods shown above.
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Returns the FileMetaDaoImpl cached for this database object. The first call creates it under
   * the lock, and later calls reuse that instance.
   */
  @Override
  public FileMetaDao getFileMetaDao() {
    if (_fileMetaDao != null) {
      return _fileMetaDao;
    } else {
      synchronized(this) {
        if(_fileMetaDao == null) {
          _fileMetaDao = new FileMetaDaoImpl(this);
        }
        return _fileMetaDao;
      }
    }
  }

  /**
   * Same lazy, locked creation for the search word DAO. Each getter must check and assign its own
   * field, or it could hand back another type's DAO.
   */
  @Override
  public SearchWordDao getSearchWordDao() {
    if (_searchWordDao != null) {
      return _searchWordDao;
    } else {
      synchronized(this) {
        if(_searchWordDao == null) {
          _searchWordDao = new SearchWordDaoImpl(this);
        }
        return _searchWordDao;
      }
    }
  }

  /**
   * The upload segment DAO is created once per database object and shared by every caller,
   * including callers on different threads.
   */
  @Override
  public UploadSegmentDao getUploadSegmentDao() {
    if (_uploadSegmentDao != null) {
      return _uploadSegmentDao;
    } else {
      synchronized(this) {
        if(_uploadSegmentDao == null) {
          _uploadSegmentDao = new UploadSegmentDaoImpl(this);
        }
        return _uploadSegmentDao;
      }
    }
  }

  /**
   * Gives the cached UploadTaskDaoImpl. The field is read twice, once before the lock and once
   * inside it.
   */
  @Override
  public UploadTaskDao getUploadTaskDao() {
    if (_uploadTaskDao != null) {
      return _uploadTaskDao;
    } else {
      synchronized(this) {
        if(_uploadTaskDao == null) {
          _uploadTaskDao = new UploadTaskDaoImpl(this);
        }
        return _uploadTaskDao;
      }
    }
  }

  /**
   * The ad config DAO follows the same double-checked creation. The return sits inside the
   * synchronized block, so the value returned is the one just checked or set.
   */
  @Override
  public AdConfigDao getAdConfigDao() {
    if (_adConfigDao != null) {
      return _adConfigDao;
    } else {
      synchronized(this) {
        if(_adConfigDao == null) {
          _adConfigDao = new AdConfigDaoImpl(this);
        }
        return _adConfigDao;
      }
    }
  }

  /**
   * The last of the seven lazily created DAOs. Its field is written only inside the synchronized
   * block, so at most one DownloadTaskDaoImpl is built for each database object.
   */
  @Override
  public DownloadTaskDao getDownloadTaskDao() {
    if (_downloadTaskDao != null) {
      return _downloadTaskDao;
    } else {
      synchronized(this) {
        if(_downloadTaskDao == null) {
          _downloadTaskDao = new DownloadTaskDaoImpl(this);
        }
        return _downloadTaskDao;
      }
    }
  }
}
