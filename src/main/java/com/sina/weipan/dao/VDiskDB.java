/*
 * Keeps all of one app's local data in a single SQLite database: cached remote file entries, local
 * file records, download and upload tasks, resumable upload and backup session data, backup
 * queues, recent contacts, Wi-Fi transfer history, a key/value cache, online preview HTML, reading
 * positions and settings. Callers get the one instance through getInstance. Its constructor opens
 * one writable handle, and every method shares that handle. Most tables carry a uid column, and
 * most queries filter on User.getUid(sContext), so rows of several accounts sit side by side and
 * each call sees the account that is logged in at call time. The batch methods wrap the single-row
 * methods in one transaction. onUpgrade drops tables according to the old version and then calls
 * onCreate to rebuild whatever is missing.
 */
package com.sina.weipan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.VDisk.R;
import com.sina.weipan.activity.upload.UploadedEntry;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.HotFileCategory;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI.VDiskEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.teleal.cling.model.HistoryRecord;

/**
 * A singleton open helper. All public methods work on the field db, which the constructor opens
 * once, and read the current account through the static context.
 */
public class VDiskDB extends SQLiteOpenHelper{
	
	private static final String TAG = VDiskDB.class.getSimpleName();
	/**
	 * Created lazily inside the synchronized getInstance and never cleared, so the Context passed
	 * on the first call is the one kept for the life of the process.
	 */
	private static VDiskDB instance = null;
	/**
	 * Set only by the constructor. Every User.getUid call reads the logged-in account through it,
	 * and the string resources for backup target folders are read through it too.
	 */
	private static Context sContext;
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version. The upgrade
	 * branches test oldVersion against thresholds 29, 30, 35 and 37.
	 */
	private static final int VERSION = 39;
	public static final String DB_NAME = "vdiskdb";
	private static final String VDISK_ENTRY_TABLE = "vdisk_entry_table";
	private static final String UPLOAD_TABLE = "upload_table";
	private static final String ACCOUNT_TABLE = "account_table";
	private static final String CACHE_TABLE = "cache_table";
	private static final String DOWNLOAD_TASK_TABLE = "download_table";
	private static final String LOCAL_FILE_TABLE = "local_file_table";
	private static final String HOT_FILE_CATE_TABLE = "hot_file_cate_table";
	private static final String RECENT_CONTACT_TABLE = "recent_contacts_table";
	private static final String UPLOAD_SESSION_TABLE = "upload_session_table";
	private static final String BACKUP_SESSION_TABLE = "backup_session_table";
	private static final String BACKUP_TABLE = "backup_table";
	private static final String BACKUP_SUCCESS_TABLE = "backup_success_table";
	private static final String WIFI_HISTORY_TABLE = "wifi_history_table";
	private static final String RECENT_UPLOAD_TABLE = "recent_upload_table";
	private static final String VDISK_ONLINE_PREVIEW_TABLE = "vdisk_online_preview_table";
	private static final String VDISK_ONLINE_TABLE = "vdisk_online_table";
	
	/* setting table [start] */
	public static final String SETTING_TABLE = "setting_table";
	public static final String SETTING_ID = "_id";
	public static final String SETTING_KEY = "setting_key";
	public static final String SETTING_VALUE = "setting_value";
	/**
	 * The account that owns a setting. Together with setting_key it forms the unique index, so
	 * each user holds at most one value per key.
	 */
	public static final String SETTING_UID = "uid";
	/**
	 * Name of the unique index over setting key and uid that onCreate builds. setSettingValue's
	 * replace relies on it to overwrite an existing value.
	 */
	public static final String SETTING_UNITED_INDEX = "setting_key_uid";
	/* setting table [end] */
	
	/* local document table [start] */
	public static final String LOCAL_DOCUMENT_FILE_PATH = "document_path";
	public static final String LOCAL_DOCUMENT_ID = "_id";
	private static final String LOCAL_DOCUMENT_TABLE = "local_document_table";
	/* local document table [end] */
	
	/* table lists config [start] */
	private static final String LOCAL_FILE_ID = "_id";
	private static final String LOCAL_FILE_PATH = "path";
	private static final String LOCAL_FILE_BYTES = "bytes";
	private static final String LOCAL_FILE_FILENAME = "filename";
	private static final String LOCAL_FILE_MD5 = "md5";
	private static final String LOCAL_FILE_SHA1 = "sha1";
	private static final String LOCAL_FILE_MODIFIED = "modified";
	private static final String LOCAL_FILE_SOURCE = "source";
	private static final String LOCAL_FILE_DATA = "data";
	private static final String VDISK_ENTRY_ID = "_id";
	private static final String VDISK_ENTRY_PATH = "path";
	private static final String VDISK_ENTRY_PARENT_PATH = "parent_path";
	private static final String VDISK_ENTRY_DATA = "data";
	private static final String DOWNLOAD_TASK_ID = "_id";
	private static final String DOWNLOAD_TASK_DATA = "data";
	private static final String DOWNLOAD_TASK_PATH = "path_or_copyref";
	private static final String DOWNLOAD_TASK_BYTES = "bytes";
	private static final String DOWNLOAD_TASK_NAME = "filename";
	private static final String DOWNLOAD_TASK_SIZE = "size";
	private static final String DOWNLOAD_TASK_MD5 = "md5";
	private static final String DOWNLOAD_TASK_MODIFIED = "modified";
	private static final String DOWNLOAD_TASK_PROGRESS = "progress";
	private static final String DOWNLOAD_TASK_STATE = "state";
	private static final String DOWNLOAD_TASK_SOURCE = "source";
	private static final String DOWNLOAD_TASK_SHA1 = "sha1";
	private static final String DOWNLOAD_TASK_LOCAL_PATH = "local_path";
	/* table lists config [end] */
	
	String[] upload_columns = {UPLOAD_ID, TASK_UPLOAD_FILE_NAME, TASK_UPLOAD_FILE_PATH, TASK_UPLOAD_TARGET_FOLDER_PATH, TASK_UPLOAD_CTIME,
	        TASK_UPLOAD_STATE, TASK_UPLOAD_SIZE, TASK_UPLOAD_DATA, TASK_UPLOAD_PROGRESS, UID};
	/**
	 * Same projection as upload_columns except fileprogress, so cursors from
	 * selectRecentUploadTask have no progress column.
	 */
	String[] recent_upload_columns = {UPLOAD_ID, TASK_UPLOAD_FILE_NAME, TASK_UPLOAD_FILE_PATH, TASK_UPLOAD_TARGET_FOLDER_PATH, TASK_UPLOAD_CTIME,
	        TASK_UPLOAD_STATE, TASK_UPLOAD_SIZE, TASK_UPLOAD_DATA, UID};
	String[] login_columns = {ACCOUNT_USERNAME, ACCOUNT_PASSWORD, ACCOUNT_TYPE};
	String[] local_document_columns = {LOCAL_DOCUMENT_ID, LOCAL_DOCUMENT_FILE_PATH};
	String[] upload_session_columns = {UPLOAD_SESSION_ID, UPLOAD_TASK_ID, UPLOAD_FILE_ID, UPLOAD_FILE_OBJECT, UPLOAD_UID};
	/**
	 * Projection shared by selectBackupData, selectBackupPhotoData and selectBackupVideoData. The
	 * uid column is not returned.
	 */
	String[] backup_columns = {BACKUP_ID, BACKUP_FILENAME, BACKUP_FILEPATH, BACKUP_FILESIZE, BACKUP_TYPE, BACKUP_STATE, BACKUP_TARGET_PATH,BACKUP_CTIME};
	String[] backup_session_columns = {BACKUP_SESSION_ID, BACKUP_TASK_ID, BACKUP_FILE_ID, BACKUP_FILE_OBJECT, BACKUP_UID};
	/**
	 * Projection for getSettingValue, which reads only setting_value from it.
	 */
	String[] setting_table_columns = {SETTING_ID, SETTING_KEY, SETTING_VALUE, SETTING_UID};
	
	/**
	 * Shared handle for every query and transaction. It stays null when getWritableDatabase throws
	 * in the constructor.
	 */
	private SQLiteDatabase db = null;
	
	// 建表语句中已包含 local_path 列，新建的下载表无需再升级
	String create_download_sql = 
		new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(DOWNLOAD_TASK_TABLE)
		.append(" (_id Integer primary key autoincrement, ")
		.append(DOWNLOAD_TASK_PATH).append(" TEXT, ")
		.append(DOWNLOAD_TASK_STATE).append(" TEXT, ")
		.append(DOWNLOAD_TASK_NAME).append(" TEXT, ")
		.append(DOWNLOAD_TASK_BYTES).append(" TEXT, ")
		.append(DOWNLOAD_TASK_SIZE).append(" TEXT, ")
		.append(DOWNLOAD_TASK_MD5).append(" TEXT, ")
		.append(DOWNLOAD_TASK_MODIFIED).append(" TEXT, ")
		.append(DOWNLOAD_TASK_PROGRESS).append(" TEXT, ")
		.append(DOWNLOAD_TASK_SOURCE).append(" TEXT, ")
		.append(DOWNLOAD_TASK_SHA1).append(" TEXT, ")
		.append(DOWNLOAD_TASK_DATA).append(" TEXT, ")
		.append(DOWNLOAD_TASK_LOCAL_PATH).append(" TEXT, ")
		.append(UID).append(" TEXT, ")
		.append("UNIQUE(").append(DOWNLOAD_TASK_PATH)
		.append(", ").append(UID).append(")")
		.append(" )").toString();
	
	/**
	 * Columns read from the legacy up_table by copySourceTableToTargetTable. If that table is
	 * missing, or lacks any of these columns, the query throws there.
	 */
	String[] source_up_columns = {"filename", "filepath", "ctime", "state",  "filesize", "fileprogress", "uid"};
	
	public static final String ACCOUNT_USERNAME = "username";
	public static final String ACCOUNT_PASSWORD = "password";
	public static final String ACCOUNT_TYPE = "type";
	
	public static final String WIFI_HISTORY_ID = "_id";
	public static final String WIFI_HISTORY_FILE_PATH = "path";
	public static final String WIFI_HISTORY_FILE_SIZE = "size";
	public static final String WIFI_HISTORY_OPER_TIME = "oper_time";
	public static final String WIFI_HISTORY_TYPE = "type";
	public static final String WIFI_HISTORY_UID = "uid";
	
	/**
	 * Primary key supplied by the caller rather than autoincremented, so inserting a category id
	 * that already exists fails.
	 */
	public static final String HOT_FILE_CATE_ID = "id";
	public static final String HOT_FILE_CATE_NAME = "name";
	public static final String HOT_FILE_CATE_PID = "pid";
	public static final String HOT_FILE_CATE_DISPLAY_ORDER = "display_order";
	
	public static final String TASK_UPLOAD_TASK = "task";
	public static final String TASK_UPLOAD_FILE_PATH = "filepath";
	/**
	 * Maps to column path and holds the destination folder of an upload. Rows migrated from
	 * up_table get "/" here.
	 */
	public static final String TASK_UPLOAD_TARGET_FOLDER_PATH = "path";
	public static final String TASK_UPLOAD_FILE_NAME = "filename";
	public static final String TASK_UPLOAD_CTIME = "ctime"; 
	public static final String TASK_UPLOAD_STATE = "state";
	public static final String TASK_UPLOAD_SIZE = "filesize";
	public static final String TASK_UPLOAD_DATA = "data";
	/**
	 * Declared INTEGER in both upload tables. insertUploadTask never sets it, so a new row's
	 * progress is null until updateUploadTable writes it.
	 */
	public static final String TASK_UPLOAD_PROGRESS = "fileprogress";
	
	public static final String UPLOAD_SESSION_ID = "_id";
	/**
	 * Upload session rows are looked up by task_id, file_id and uid together. No constraint
	 * enforces one row per triple; updateUploadFileInfo keeps it that way by reading before
	 * writing.
	 */
	public static final String UPLOAD_TASK_ID = "task_id";
	public static final String UPLOAD_FILE_ID = "file_id";
	public static final String UPLOAD_FILE_OBJECT = "file_obj";
	public static final String UPLOAD_UID = "uid";
	
	public static final String BACKUP_SESSION_ID = "_id";
	public static final String BACKUP_TASK_ID = "task_id";
	public static final String BACKUP_FILE_ID = "file_id";
	public static final String BACKUP_FILE_OBJECT = "file_obj";
	public static final String BACKUP_UID = "uid";
	
	/**
	 * Autoincrement row id of the upload tables. It doubles as the task id passed back through
	 * UploadTask.taskid and UploadedEntry.taskid.
	 */
	public static final String UPLOAD_ID = "_id";
	public static final String CONTACT_BACKUP_TIME = "contact_backup_time";
	
	public static final String UPLOAD_MD5S = "md5s";
	public static final String UPLOAD_POINTER = "pointer";
	public static final String UPLOAD_S3HOST = "s3host";
	public static final String UPLOAD_SEGMENT_LENGTH = "segment_length";
	public static final String UPLOAD_SHA1 = "sha1";
	public static final String UPLOAD_SUM = "sum";
	public static final String UPLOAD_UPLOAD_ID = "upload_id";
	public static final String UPLOAD_UPLOAD_KEY = "upload_key";
	public static final String UPLOAD_UPLOAD_KEY_TIME = "expire_time";
	public static final String UPLOAD_URIS = "uris";
	
	/**
	 * Backup columns carry a leading underscore. The session tables reuse task_id, file_id and
	 * file_obj, the same names as the upload session table.
	 */
	public static final String BACKUP_ID = "_id";
	public static final String BACKUP_FILENAME = "_filename";
	public static final String BACKUP_FILESIZE = "_filesize";
	public static final String BACKUP_FILEPATH = "_filepath";
	public static final String BACKUP_TYPE = "_type";
	public static final String BACKUP_STATE = "_backup_state";
	public static final String BACKUP_TARGET_PATH = "_backup_path";
	public static final String BACKUP_CTIME = "_ctime";
	
	public static final String UID="uid";
	
	public static final String RECENT_CONTACT_ID = "_id";
	/**
	 * Holds the contact's own id. The account that owns the row is stored in the user column
	 * below.
	 */
	public static final String RECENT_CONTACT_UID = "uid";
	public static final String RECENT_CONTACT_SCREEN_NAME = "screen_name";
	/**
	 * Holds the logged-in account's uid. getRecentContactList and updateRecentContactList filter
	 * on this column, not on the uid column.
	 */
	public static final String RECENT_CONTACT_CURRENT_URSER = "user";
	public static final String RECENT_CONTACT_PROFILE_IMAGE_URL = "profile_image_url";
	/**
	 * Capacity of the recent-contact list per account. updateRecentContactList evicts a row once
	 * this many are stored, and getRecentContactList returns only half of it: 10 / 2 = 5 rows.
	 */
	private static final int SAVED_RECENT_CONTACT_SIZE = 10;
	
	/**
	 * Unique key column of the cache table, so updateCache can only update an existing row for a
	 * key that is already present.
	 */
	public static final String CACHE_KEY = "id";
	public static final String CACHE_VALUE = "value";
	public static final String CACHE_TIME = "time";
	
	/**
	 * Filled with SystemClock.elapsedRealtime(), which is milliseconds since boot rather than
	 * wall-clock time, so it restarts from zero after a reboot.
	 */
	private static final String VDISK_ONLINE_PREVIEW_HTML_CACHE_CTIME = "ctime";
	private static final String VDISK_ONLINE_PREVIEW_HTML = "html";
	private static final String VDISK_ONLINE_PREVIEW_HASH = "hash";
	private static final String VDISK_ONLINE_PREVIEW_ID = "_id";
	
	private static final String VDISK_ONLINE_UID = "uid";
	/**
	 * Declared UNIQUE across the whole table, not per uid, so insertVdiskOnlineData's replace for
	 * a ref overwrites that ref's row whatever account wrote it.
	 */
	private static final String VDISK_ONLINE_REF = "ref";
	private static final String VDISK_ONLINE_COUNT = "count";
	private static final String VDISK_ONLINE_LAST_POSITION = "position";
	private static final String VDISK_ONLINE_ID = "_id";
	
	/**
	 * Private so that getInstance is the only entry point. Opening the writable database here
	 * makes the framework run onCreate or onUpgrade at once. A failure is only printed and leaves
	 * db null.
	 */
	private VDiskDB(Context ctx){
	    super(ctx, DB_NAME, null, VERSION);
		sContext = ctx;
		
		try{
			db = this.getWritableDatabase();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取VDiskDB实例，单例
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static VDiskDB getInstance(Context ctx) {
		// The check runs under the class lock, so two threads that both find null cannot build two
		// helpers.
		if (instance == null) {
			instance = new VDiskDB(ctx);
		}
		return instance;
	}
	
	/**
	 * Builds each CREATE statement and runs it. The framework calls this for a new database file,
	 * and onUpgrade calls it directly after dropping tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// UNIQUE(path, uid) makes insertLocalFile fail, and return false, when the same account
		// records the same local path twice.
		String local_file_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(LOCAL_FILE_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(LOCAL_FILE_PATH).append(" TEXT, ")
			.append(LOCAL_FILE_FILENAME).append(" TEXT, ")
			.append(LOCAL_FILE_BYTES).append(" TEXT, ")
			.append(LOCAL_FILE_MD5).append(" TEXT, ")
			.append(LOCAL_FILE_SHA1).append(" TEXT, ")
			.append(LOCAL_FILE_MODIFIED).append(" TEXT, ")
			.append(LOCAL_FILE_SOURCE).append(" TEXT, ")
			.append(LOCAL_FILE_DATA).append(" TEXT, ")
			.append(UID).append(" TEXT, ")
			.append("UNIQUE(").append(LOCAL_FILE_PATH)
			.append(", ").append(UID).append(")")
			.append(" )").toString();

		// data is a BLOB of the serialized VDiskEntry. UNIQUE(path, uid) is what lets
		// insertVdiskEntryNoCatch's replace overwrite the cached row for a path instead of adding
		// a second one.
		String vdisk_entry_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(VDISK_ENTRY_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(VDISK_ENTRY_PATH).append(" TEXT, ")
			.append(VDISK_ENTRY_PARENT_PATH).append(" TEXT, ")
			.append(VDISK_ENTRY_DATA).append(" BLOB, ")
			.append(UID).append(" TEXT, ")
			.append("UNIQUE(").append(VDISK_ENTRY_PATH)
			.append(", ").append(UID).append(")")
			.append(" )").toString();

		// No unique constraint. Each insertUploadTask adds a row, and the caller learns its id
		// through selectLastRecord.
		String upload_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(UPLOAD_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(TASK_UPLOAD_FILE_NAME).append(" TEXT, ")
			.append(TASK_UPLOAD_FILE_PATH).append(" TEXT, ")
			.append(TASK_UPLOAD_TARGET_FOLDER_PATH).append(" TEXT, ")
			.append(TASK_UPLOAD_CTIME).append(" TEXT, ")
			.append(TASK_UPLOAD_STATE).append(" TEXT, ")
			.append(TASK_UPLOAD_SIZE).append(" TEXT, ")
			.append(TASK_UPLOAD_PROGRESS).append(" INTEGER, ")
			.append(TASK_UPLOAD_DATA).append(" TEXT, ")
			.append(UPLOAD_UID+" TEXT").append(" )").toString();
		
		// Same schema as the upload table. It is written by insertRecentUploadTask and read newest
		// first by selectRecentUploadTask.
		String recent_upload_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(RECENT_UPLOAD_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(TASK_UPLOAD_FILE_NAME).append(" TEXT, ")
			.append(TASK_UPLOAD_FILE_PATH).append(" TEXT, ")
			.append(TASK_UPLOAD_TARGET_FOLDER_PATH).append(" TEXT, ")
			.append(TASK_UPLOAD_CTIME).append(" TEXT, ")
			.append(TASK_UPLOAD_STATE).append(" TEXT, ")
			.append(TASK_UPLOAD_SIZE).append(" TEXT, ")
			.append(TASK_UPLOAD_PROGRESS).append(" INTEGER, ")
			.append(TASK_UPLOAD_DATA).append(" TEXT, ")
			.append(UPLOAD_UID+" TEXT").append(" )").toString();
		
		// Categories form a tree through pid. The id column is the plain primary key and is not
		// autoincremented.
		String hot_file_category_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(HOT_FILE_CATE_TABLE).append("(")
			.append(HOT_FILE_CATE_ID).append(" Integer primary key, ")
			.append(HOT_FILE_CATE_NAME).append(" TEXT, ")
			.append(HOT_FILE_CATE_PID).append(" Integer, ")
			.append(HOT_FILE_CATE_DISPLAY_ORDER).append(" Integer").append(")").toString();
		
		// document_path is UNIQUE, so a path can be recorded only once for all accounts.
		String local_document_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(LOCAL_DOCUMENT_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(LOCAL_DOCUMENT_FILE_PATH).append(" TEXT UNIQUE").append(")").toString();
		
		// file_obj holds a serialized string for one file of an upload task. It is read and
		// written whole by readUploadFileInfo and updateUploadFileInfo.
		String upload_session_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(UPLOAD_SESSION_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(UPLOAD_TASK_ID).append(" Integer, ")
			.append(UPLOAD_FILE_ID).append(" TEXT, ")
			.append(UPLOAD_FILE_OBJECT).append(" TEXT, ")
			.append(UPLOAD_UID+" TEXT").append(" )").toString();
		
		String backup_session_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(BACKUP_SESSION_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(BACKUP_TASK_ID).append(" Integer, ")
			.append(BACKUP_FILE_ID).append(" TEXT, ")
			.append(BACKUP_FILE_OBJECT).append(" TEXT, ")
			.append(BACKUP_UID+" TEXT").append(" )").toString();
		
		// _id is an integer primary key without AUTOINCREMENT, so SQLite gives each new row a
		// larger id than the current maximum. Ordering by _id desc therefore lists the most
		// recently inserted contacts first.
		String recent_contact_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(RECENT_CONTACT_TABLE)
			.append(" (_id Integer primary key, ")
			.append(RECENT_CONTACT_UID).append(" TEXT, ")
			.append(RECENT_CONTACT_SCREEN_NAME).append(" TEXT, ")
			.append(RECENT_CONTACT_CURRENT_URSER).append(" TEXT, ")
			.append(RECENT_CONTACT_PROFILE_IMAGE_URL+" TEXT").append(" )").toString();
		// _filepath is UNIQUE for all accounts, so queuing a file that is already queued fails.
		// _backup_state holds "-1" for pending rows and goes further below zero with each failure.
		String backup_sql = 
				new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(BACKUP_TABLE)
				.append(" (_id Integer primary key, ")
				.append(BACKUP_FILENAME).append(" TEXT, ")
				.append(BACKUP_FILEPATH).append(" TEXT UNIQUE, ")
				.append(BACKUP_FILESIZE).append(" TEXT, ")
				.append(BACKUP_TYPE).append(" TEXT, ")
				.append(BACKUP_STATE).append(" TEXT, ")
				.append(BACKUP_TARGET_PATH).append(" TEXT, ")
				.append(UPLOAD_UID).append(" TEXT, ")
				.append(BACKUP_CTIME+" TEXT").append(" )").toString();
		// Unlike the backup queue, _filepath here is not unique, so recording the same file as
		// backed up twice keeps two rows.
		String backup_success_sql = 
				new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(BACKUP_SUCCESS_TABLE)
				.append(" (_id Integer primary key, ")
				.append(BACKUP_FILENAME).append(" TEXT, ")
				.append(BACKUP_FILEPATH).append(" TEXT, ")
				.append(BACKUP_FILESIZE).append(" TEXT, ")
				.append(BACKUP_TYPE).append(" TEXT, ")
				.append(BACKUP_STATE).append(" TEXT, ")
				.append(BACKUP_TARGET_PATH).append(" TEXT, ")
				.append(UPLOAD_UID).append(" TEXT, ")
				.append(BACKUP_CTIME+" TEXT").append(" )").toString();
		// One row per Wi-Fi transfer. Nothing deduplicates rows; getHistoryRecords returns them
		// newest first by _id.
		String wifi_history_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(WIFI_HISTORY_TABLE)
			.append(" (_id Integer primary key, ")
			.append(WIFI_HISTORY_UID).append(" TEXT, ")
			.append(WIFI_HISTORY_FILE_PATH).append(" TEXT, ")
			.append(WIFI_HISTORY_FILE_SIZE).append(" TEXT, ")
			.append(WIFI_HISTORY_OPER_TIME).append(" TEXT, ")
			.append(WIFI_HISTORY_TYPE+" TEXT").append(" )").toString();
		
		// hash is UNIQUE, so insertVdiskOnlineCacheData's replace keeps one HTML copy per hash.
		String vdisk_online_preview_sql = 
			new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(VDISK_ONLINE_PREVIEW_TABLE)
			.append(" (_id Integer primary key autoincrement, ")
			.append(VDISK_ONLINE_PREVIEW_HASH).append(" TEXT UNIQUE, ")
			.append(VDISK_ONLINE_PREVIEW_HTML).append(" TEXT, ")
			.append(VDISK_ONLINE_PREVIEW_HTML_CACHE_CTIME+" TEXT").append(" )").toString();
		
		String vdisk_online_sql = 
				new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(VDISK_ONLINE_TABLE)
				.append(" (_id Integer primary key autoincrement, ")
				.append(VDISK_ONLINE_REF).append(" TEXT UNIQUE, ")
				.append(VDISK_ONLINE_COUNT).append(" TEXT, ")
				.append(VDISK_ONLINE_LAST_POSITION).append(" TEXT, ")
				.append(VDISK_ONLINE_UID+" TEXT").append(" )").toString();
		
		// Has no unique column of its own. Uniqueness of (setting_key, uid) comes from the index
		// built just after it.
		String setting_table_sql = 
				new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(SETTING_TABLE)
				.append(" (_id Integer primary key autoincrement, ")
				.append(SETTING_KEY).append(" TEXT, ")
				.append(SETTING_VALUE).append(" TEXT, ")
				.append(SETTING_UID+" TEXT").append(" )").toString();
		
		// id is UNIQUE, so updateCache must choose between insert and update; a second insert for
		// the same key would fail.
		String cache_sql = 
				new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(CACHE_TABLE)
				.append(" (_id Integer primary key autoincrement, ")
				.append(CACHE_KEY).append(" TEXT UNIQUE, ")
				.append(CACHE_VALUE).append(" TEXT, ")
				.append(CACHE_TIME+" TEXT").append(" )").toString();
		
		// A unique index over (setting_key, uid). Under replace, a new value deletes the old row
		// for the same key and user and inserts a fresh one with a new _id.
		String setting_index = 
				new StringBuilder().append("CREATE UNIQUE INDEX IF NOT EXISTS ").append(SETTING_UNITED_INDEX)
				.append(" ON ").append(SETTING_TABLE)
				.append(" (").append(SETTING_KEY).append(" DESC, ")
				.append(SETTING_UID).append(" DESC)").toString();
		
		// Every statement uses IF NOT EXISTS because onUpgrade calls this method to recreate only
		// the tables it dropped and to add those the old version lacked. The setting index has to
		// come after its table.
		db.execSQL(create_download_sql);
		db.execSQL(local_file_sql);
		db.execSQL(vdisk_entry_sql);
		db.execSQL(vdisk_online_preview_sql);
		db.execSQL(vdisk_online_sql);
		db.execSQL(hot_file_category_sql);
		db.execSQL(local_document_sql);
		db.execSQL(upload_session_sql);
		db.execSQL(recent_contact_sql);
		db.execSQL(backup_sql);
		db.execSQL(backup_success_sql);
		db.execSQL(backup_session_sql);
		db.execSQL(wifi_history_sql);
		db.execSQL(upload_sql);
		db.execSQL(recent_upload_sql);
		db.execSQL(setting_table_sql);
		db.execSQL(setting_index);
		db.execSQL(cache_sql);
	}
	
	/**
	 * Drops the tables whose layout changed since oldVersion and rebuilds the download table in
	 * place for versions 29 to 35. It adds local_path where it is missing and finally calls
	 * onCreate. Data in dropped tables is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.e(TAG, "onUpgrade");
		
		String drop_local_file_sql = new StringBuilder().append(
				"DROP TABLE IF EXISTS ").append(LOCAL_FILE_TABLE).toString();
		
		String drop_vdisk_entry_sql = new StringBuilder().append(
				"DROP TABLE IF EXISTS ").append(VDISK_ENTRY_TABLE).toString();
		
		String hot_file_cate_sql = new StringBuilder().append(
				"DROP TABLE IF EXISTS ").append(HOT_FILE_CATE_TABLE).toString();

		String upload_session_sql = new StringBuilder().append(
				"DROP TABLE IF EXISTS ").append(UPLOAD_SESSION_TABLE).toString();
		
		String backup_session_sql = new StringBuilder().append(
				"DROP TABLE IF EXISTS ").append(BACKUP_SESSION_TABLE).toString();
		
		String backup_sql = new StringBuilder().append(
				"DROP TABLE IF EXISTS ").append(BACKUP_TABLE).toString();
		
		// Below version 29 the local file and hot category tables are dropped and later recreated
		// empty.
		if (oldVersion < 29) {
			db.execSQL(drop_local_file_sql);
			db.execSQL(hot_file_cate_sql);
		}
		
		// Both session tables are dropped on every upgrade, whatever the old version, so resumable
		// upload and backup state never survives a version change.
		db.execSQL(upload_session_sql);
		db.execSQL(backup_session_sql);
		
		// Only versions below 30 lose the backup queue.
		if (oldVersion < 30){
			db.execSQL(backup_sql);
		}
		
		Logger.d(TAG, "onUpgrade start update unique, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
		// Versions up to 35 lose the local file and remote entry caches, so onCreate brings them
		// back with their UNIQUE(path, uid) constraints. Below 29 the local file table is dropped
		// twice, which IF EXISTS makes harmless.
		if(oldVersion <= 35) {
			db.execSQL(drop_local_file_sql);
			db.execSQL(drop_vdisk_entry_sql);
		}
		
		// The download table's rows are kept here by copying them, not dropped, because downloads
		// are user tasks rather than caches. INSERT ... SELECT * requires the old table to have
		// exactly the columns of createDownloadSql, in the same order.
		if(oldVersion >= 29 && oldVersion <= 35) {
			// 重建下载表以加入 UNIQUE(path_or_copyref, uid) 约束，local_path 列随后单独添加
			String	createDownloadSql = 
					"CREATE TABLE IF NOT EXISTS "+DOWNLOAD_TASK_TABLE+
							" (_id Integer primary key autoincrement, "+
							DOWNLOAD_TASK_PATH+" TEXT, "+
							DOWNLOAD_TASK_STATE+" TEXT, "+
							DOWNLOAD_TASK_NAME+" TEXT, "+
							DOWNLOAD_TASK_BYTES+" TEXT, "+
							DOWNLOAD_TASK_SIZE+" TEXT, "+
							DOWNLOAD_TASK_MD5+" TEXT, "+
							DOWNLOAD_TASK_MODIFIED+" TEXT, "+
							DOWNLOAD_TASK_PROGRESS+" TEXT, "+
							DOWNLOAD_TASK_SOURCE+" TEXT, "+
							DOWNLOAD_TASK_SHA1+" TEXT, "+
							DOWNLOAD_TASK_DATA+" TEXT, "+
							UID+" TEXT, "+
							"UNIQUE("+DOWNLOAD_TASK_PATH+
							", "+UID+")"+
							" )";
			// The rename has to come first. Otherwise the CREATE ... IF NOT EXISTS below would
			// find the old table and do nothing.
			db.execSQL("ALTER TABLE "+DOWNLOAD_TASK_TABLE+" RENAME TO __temp__"+DOWNLOAD_TASK_TABLE);
			// Creates the table with the UNIQUE(path_or_copyref, uid) constraint and without
			// local_path, which is added below.
			db.execSQL(createDownloadSql);
			// Copies every old row into the new table. A pair of rows with the same path and uid
			// would break the new unique constraint and make this statement throw.
			db.execSQL("INSERT INTO "+DOWNLOAD_TASK_TABLE+" SELECT * FROM __temp__"+DOWNLOAD_TASK_TABLE);
			// Removes the renamed copy only after the rows have been moved.
			db.execSQL("DROP TABLE __temp__"+DOWNLOAD_TASK_TABLE);
		}
		
		Logger.d(TAG, "onUpgrade end update unique");
		
		//修改数据库保存字段
		Logger.d("DOWNLOAD_UPDATE", "IN VDiskDB - 数据库升级，添加local_path列（升级了下载位置结构）");
		// Versions 29 to 36 lack local_path. For 29 to 35 the table was just rebuilt without it,
		// and 36 still has its old layout. From 37 on, the column already exists, and ALTER would
		// fail on a duplicate column.
		if(oldVersion >= 29 && oldVersion < 37) {
			db.execSQL("ALTER TABLE " + DOWNLOAD_TASK_TABLE + " ADD COLUMN " + DOWNLOAD_TASK_LOCAL_PATH + " TEXT");
		}
		
		// This recreates whatever was dropped above. IF NOT EXISTS leaves every surviving table as
		// it is, including the rebuilt download table. Example from 33: sessions, local files and
		// entries are dropped, downloads are rebuilt and gain local_path, then the dropped tables
		// are recreated. It also adds the tables the old version lacked, such as the cache table
		// before 39.
		onCreate(db);
	}
	
	/**
	 * Deserializes the stored blob, then overwrites its path with the path column.
	 * updateVdiskEntry rewrites only the columns of moved children, so the column holds the
	 * current path even when the blob still holds the old one.
	 */
	private VDiskEntry cursorToVdiskEntry(Cursor cursor) throws IllegalArgumentException, IOException, ClassNotFoundException {
		
		VDiskEntry entry = (VDiskEntry) Utils.deserialize(cursor.getBlob(cursor
				.getColumnIndexOrThrow(VDISK_ENTRY_DATA)));
		entry.path = cursor.getString(cursor.getColumnIndexOrThrow(VDISK_ENTRY_PATH));
		
		return entry;
	}
	
	/**
	 * 功能描述：清除当前用户的所有文件缓存
	 * @return
	 */
	public boolean clearVdiskEntry() {
		// True only if at least one cached entry of the current account was removed; an empty
		// cache gives false.
		return db.delete(
				VDISK_ENTRY_TABLE,
				UID + " = ?",
				new String[] {User.getUid(sContext)}) > 0 ? true : false;
	}
	
	/**
	 * Stores parent_path as Utils.removePathLastSlice of parentPath(). selectVdiskEntryContents
	 * and existsVdiskEntryAndContents compare parent_path by equality, so callers must pass that
	 * same form. The replace deletes any row with the same (path, uid) and inserts a new one, so
	 * the row's _id changes. Serialization errors propagate to the caller.
	 */
	private boolean insertVdiskEntryNoCatch(VDiskEntry entry) throws IOException {
		ContentValues c = new ContentValues();
		c.put(VDISK_ENTRY_PATH, entry.path);
		c.put(VDISK_ENTRY_PARENT_PATH, Utils.removePathLastSlice(entry.parentPath()));
		c.put(VDISK_ENTRY_DATA, Utils.serialize(entry));
		c.put(UID, User.getUid(sContext));
		
		return (db.replace(VDISK_ENTRY_TABLE, null, c) > 0 ? true : false);
	}
	
	/**
	 * Wraps the throwing insert and turns any exception into false.
	 */
	public boolean insertVdiskEntry(VDiskEntry entry) {
		boolean result = false;
		
		try {
			result = insertVdiskEntryNoCatch(entry);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * All rows go in one transaction. The first exception, such as a failed serialization, returns
	 * false, and endTransaction in finally then rolls back every row inserted so far. The log line
	 * is written once per entry.
	 */
	public boolean batchInsertVdiskEntry(List<VDiskEntry> entries) {
		db.beginTransaction();
		try {
			for (VDiskEntry entry : entries) {
				Logger.d(TAG, "batch insert entry path==>" + entry.path);
				insertVdiskEntryNoCatch(entry);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * With deleteOld, the entry and its whole cached subtree are removed before the entry and its
	 * listed contents are written again, in one transaction. insertVdiskEntry swallows its own
	 * errors, so a single failed row does not stop the commit or change the true result.
	 */
	public boolean insertVdiskEntryWithCotnents(VDiskEntry entry, boolean deleteOld) {
		boolean result = false;
		db.beginTransaction();
		try {
			if (deleteOld) {
				deleteVdiskEntry(entry.path, true);
			}
			
			insertVdiskEntry(entry);
			if (entry.contents != null) {
				for (VDiskEntry ety : entry.contents) {
					insertVdiskEntry(ety);
				}
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		return result;
	}
	
	/**
	 * Returns the cached children whose stored parent_path equals path for the current account, or
	 * an empty list when none are cached. A blob that cannot be deserialized makes the method
	 * throw.
	 */
	public List<VDiskEntry> selectVdiskEntryContents(String path) throws IllegalArgumentException, IOException, ClassNotFoundException {
		List<VDiskEntry> entries = new ArrayList<VDiskEntry>();
		Cursor cursor = db.query(VDISK_ENTRY_TABLE, null, VDISK_ENTRY_PARENT_PATH + " = ? AND " + UID + " = ?", new String[] {
				path, User.getUid(sContext) }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			entries.add(cursorToVdiskEntry(cursor));
		}
		cursor.close();
		return entries;
	}
	
	/**
	 * Returns null when the path is not cached for the current account. If several rows matched,
	 * only the first would be used, but UNIQUE(path, uid) allows at most one.
	 */
	public VDiskEntry selectVdiskEntry(String path) throws IllegalArgumentException, IOException, ClassNotFoundException {
		VDiskEntry entry = null;
		Cursor cursor = db.query(VDISK_ENTRY_TABLE, null, VDISK_ENTRY_PATH + " = ? AND " + UID + " = ?",
				new String[] { path, User.getUid(sContext) }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			entry = cursorToVdiskEntry(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return entry;
	}
	
	/**
	 * Deletes each entry, recursively when it is a folder, in one transaction. A path that was
	 * never cached only makes deleteVdiskEntry return false and does not fail the batch.
	 */
	public boolean batchDeleteVdiskEntry(List<VDiskEntry> entries) {
		db.beginTransaction();
		try {
			for(VDiskEntry entry : entries) {
				Logger.d(TAG, "batch delete entry.path:" + entry.path + ";isDir:" + entry.isDir);
				deleteVdiskEntry(entry.path, entry.isDir);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * With withContent, rows are deleted by path and prefix: the row whose path equals path, and
	 * any row whose path or parent_path starts with path plus a slash, which covers the entry
	 * itself and all descendants. Returns false when no row matched,
	 * including an entry that was never cached.
	 */
	public boolean deleteVdiskEntry(String path, boolean withContent) {
		// Starts true and turns false only when the chosen delete removed no rows.
		boolean result = true;
		if (withContent) {
			//delete folder
			String prefix = path.endsWith("/") ? path : path + "/";
			int value = db.delete(VDISK_ENTRY_TABLE, "("+VDISK_ENTRY_PATH + " = ? OR " + VDISK_ENTRY_PATH + " like ? OR "
					+ VDISK_ENTRY_PARENT_PATH + " like ?) AND " + UID + " = ?", new String[] { path, prefix + "%", prefix + "%",
							User.getUid(sContext) });
			
			if (value <= 0)
				result = false;
		} else {
			// Without content, only the row for this exact path is deleted. Cached children stay,
			// and their parent_path still points at the removed path.
			int value = db.delete(VDISK_ENTRY_TABLE, VDISK_ENTRY_PATH + " = ? AND " + UID + " = ?", new String[] { path,
					User.getUid(sContext) });
			if (value <= 0)
				result = false;
		}
		
		return result;
	}
	
	/**
	 * 功能描述：移动文件或文件夹后更新缓存，文件夹时同时更新其下的子项
	 * @param oldPath
	 * @param newEntry
	 * @return
	 */
	public boolean updateVdiskEntry(String oldPath, VDiskEntry newEntry) throws IOException {
		Logger.d(TAG, "updateVdiskEntry - oldPath: " + oldPath + ", newEntry: " + newEntry.path);
		
		boolean result = false;
		// Both paths are normalized with removePathLastSlice, the form used when entries are
		// stored, so the WHERE clauses below can match stored values by equality.
		oldPath = Utils.removePathLastSlice(oldPath);
		String newPath = Utils.removePathLastSlice(newEntry.path);
		ContentValues cv = new ContentValues();
		// Every column except uid is overwritten, so the moved row stays with the account that
		// owns it.
		cv.put(VDISK_ENTRY_PATH, newEntry.path);
		cv.put(VDISK_ENTRY_PARENT_PATH, Utils.removePathLastSlice(newEntry.parentPath()));
		cv.put(VDISK_ENTRY_DATA, Utils.serialize(newEntry));
		db.beginTransaction();
		try {
			// Moves the entry's own row. If oldPath is not cached, nothing is updated, and the
			// method can still return true.
			db.update(VDISK_ENTRY_TABLE, cv, VDISK_ENTRY_PATH + " = ? AND " + UID + " = ?", new String[] {
					oldPath, User.getUid(sContext)  });
			
			// For folders, every row whose parent_path is oldPath or lies under it gets the leading
			// oldPath swapped for newPath in both path and parent_path. Example: moving /a to /b turns child
			// /a/x.txt (parent /a) into /b/x.txt (parent /b), and /a/s/y (parent /a/s) into
			// /b/s/y. Only the leading oldPath is swapped, not later occurrences in the string.
			if (newEntry.isDir) {
				ContentValues values = new ContentValues();
				values.put(VDISK_ENTRY_PARENT_PATH, newPath);
				String sql = "update "
						+ VDISK_ENTRY_TABLE
						+ " set "
						+ VDISK_ENTRY_PATH
						+ " = ? || substr("
						+ VDISK_ENTRY_PATH
						+ ", length(?) + 1)"
						+ ", "
						+ VDISK_ENTRY_PARENT_PATH
						+ " = ? || substr("
						+ VDISK_ENTRY_PARENT_PATH
						+ ", length(?) + 1) where ("
						+ VDISK_ENTRY_PARENT_PATH
						+ " = ? OR "
						+ VDISK_ENTRY_PARENT_PATH
						+ " like ?) AND "
						+ UID + " = ?";
				Logger.d(TAG, "updateVdiskEntry sql: " + sql);
				// Parameters bind in order: newPath and oldPath for the path rewrite, newPath and
				// oldPath for the parent_path rewrite, then oldPath, the prefix and the uid for
				// the WHERE clause. Example: oldPath /a has length 2, substr('/a/x.txt', 3) is
				// '/x.txt', and '/b' joined to it gives /b/x.txt.
				String prefix = oldPath.endsWith("/") ? oldPath : oldPath + "/";
				db.execSQL(sql, new String[] { newPath, oldPath, newPath, oldPath, oldPath, prefix + "%", User.getUid(sContext) });
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * 功能描述：判断该路径本身及其子项是否都已缓存
	 * @param path
	 * @return
	 */
	public boolean existsVdiskEntryAndContents(String path) {
		// Returns true only when a row for the path exists and at least one row names it as
		// parent. A folder cached with no children, or children cached without the folder row,
		// both give false.
		Cursor cursor = db.query(VDISK_ENTRY_TABLE, null, VDISK_ENTRY_PATH + " = ? and " + UID + " = ?", new String[]{path, User.getUid(sContext)}, null, null, null);
		boolean exists = false;
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt > 0) {
			    cursor.close();
			    cursor = db.query(VDISK_ENTRY_TABLE, null, VDISK_ENTRY_PARENT_PATH + " = ? AND " + UID + " = ?", new String[]{path, User.getUid(sContext)}, null, null, null);
			    if(cursor != null){
			    	if(cursor.getCount() > 0){
			    		exists = true;
			    	}
			    	cursor.close();
			    }
			} else {
			    cursor.close();
			}
		}
		
		return exists;
	}
	
	/**
	 * The data column is read into the state field, and a null value becomes "", so callers never
	 * see null there.
	 */
	private LocalFileInfo cursorToLocalFileInfo(Cursor cursor) {
		LocalFileInfo localFileInfo = new LocalFileInfo();
		localFileInfo._id = cursor.getInt(cursor.getColumnIndexOrThrow(LOCAL_FILE_ID));
		localFileInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_PATH));
		localFileInfo.bytes = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_BYTES));
		localFileInfo.filename = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_FILENAME));
		localFileInfo.md5 = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_MD5));
		localFileInfo.sha1 = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_SHA1));
		localFileInfo.modified = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_MODIFIED));
		localFileInfo.source = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_SOURCE));
		localFileInfo.state = cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILE_DATA));
		localFileInfo.state = localFileInfo.state == null ? "" : localFileInfo.state;
		
		return localFileInfo;
	}
	
	/**
	 * Matches on path alone, without uid, so rows with this path for every account get the new
	 * state. Errors are only printed.
	 */
	public void updateLocalFileState(String path, String state) {
		try {
			ContentValues c = new ContentValues();
			c.put(LOCAL_FILE_DATA, state);
			db.update(LOCAL_FILE_TABLE, c, LOCAL_FILE_PATH + " = ?", new String[]{path});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * insert returns -1 when the row breaks UNIQUE(path, uid), giving false. Any other exception
	 * is swallowed and also gives false.
	 */
	public boolean insertLocalFile(LocalFileInfo localFileInfo) {
		boolean result = false;
		
		try {
			ContentValues c = new ContentValues();
			c.put(LOCAL_FILE_PATH, localFileInfo.path);
			c.put(LOCAL_FILE_FILENAME, localFileInfo.filename);
			c.put(LOCAL_FILE_BYTES, localFileInfo.bytes);
			c.put(LOCAL_FILE_MD5, localFileInfo.md5);
			c.put(LOCAL_FILE_SHA1, localFileInfo.sha1);
			c.put(LOCAL_FILE_MODIFIED, localFileInfo.modified);
			c.put(LOCAL_FILE_SOURCE, localFileInfo.source);
			c.put(LOCAL_FILE_DATA, localFileInfo.state);
			c.put(UID, User.getUid(sContext));
			result = (db.insert(LOCAL_FILE_TABLE, null, c) > 0 ? true : false);
			
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Each insertLocalFile call swallows its own failures, so the transaction commits the rows
	 * that succeeded and the method returns true even when none were inserted.
	 */
	public boolean insertLocalFiles(ArrayList<LocalFileInfo> fileList) {
		db.beginTransaction();
		try {
			for (LocalFileInfo localFile : fileList) {
				insertLocalFile(localFile);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Deletes the same rows as deleteLocalFiles: the current account's rows for one source. True
	 * when at least one was deleted.
	 */
	public boolean cleanCurrentUserLocalFile(String source) {
		return db.delete(
				LOCAL_FILE_TABLE,
				new StringBuilder().append(UID)
				.append(" = ? and ").append(LOCAL_FILE_SOURCE)
				.append(" = ?").toString(),
				new String[] {User.getUid(sContext), source}) > 0;
	}

	/**
	 * Newest first, since _id only grows. An empty list means nothing is recorded for this source
	 * and account.
	 */
	public List<LocalFileInfo> getLocalFiles(String source) {
		List<LocalFileInfo> entries = new ArrayList<LocalFileInfo>();
		Cursor cursor = db.query(LOCAL_FILE_TABLE, null,
				new StringBuilder().append(LOCAL_FILE_SOURCE)
				.append(" = ? and ").append(UID)
				.append(" = ?").toString(),
				new String[] {source, User.getUid(sContext)}, null, null, "_id desc");
		while (cursor.moveToNext()) {
			entries.add(cursorToLocalFileInfo(cursor));
		}
		cursor.close();
		return entries;
	}
	
	/**
	 * Deletes by local path for every account, because uid is not in the condition.
	 */
	public boolean deleteLocalFile(String localPath) {
		int value = db.delete(LOCAL_FILE_TABLE, LOCAL_FILE_PATH + " = ?", new String[] { localPath });
		return value > 0 ? true : false;
	}
	
	public boolean deleteLocalFiles(String source) {
		int value = db.delete(LOCAL_FILE_TABLE, new StringBuilder()
				.append(LOCAL_FILE_SOURCE).append(" = ? AND ")
				.append(UID).append(" = ?").toString(),
				new String[] { source, User.getUid(sContext) });
		return value > 0 ? true : false;
	}
	
	/**
	 * Matches a file by name and by either hash, md5 or sha1, for the current account. Selection
	 * arguments are bound as strings, and a null argument makes the binding throw, so callers must
	 * pass non-null hashes.
	 */
	public boolean existsLocalFile(String filename, String md5, String sha1) {
		Cursor cursor = db.query(LOCAL_FILE_TABLE, null, 
				new StringBuilder().append(LOCAL_FILE_FILENAME)
				.append(" = ? AND (").append(LOCAL_FILE_MD5)
				.append(" = ? OR ").append(LOCAL_FILE_SHA1)
				.append(" = ?) AND ").append(UID).append(" = ?").toString(),
				new String[] {filename, md5, sha1, User.getUid(sContext)}, null, null, null);
		
		boolean exists = false;
		if (cursor != null) {
			if (cursor.getCount() > 0)
				exists = true;
			cursor.close();
		}
		
		return exists;
	}
	
	/**
	 * Null hashes become "" before binding, so this lookup accepts a missing md5 or sha1. It
	 * returns the first row matching name, source and either hash, or null when nothing matches.
	 */
	public LocalFileInfo getLocalFile(String filename, String source, String md5, String sha1) {
		LocalFileInfo localFileInfo = null;
		Cursor cursor = db.query(LOCAL_FILE_TABLE, null, 
				new StringBuilder().append(LOCAL_FILE_FILENAME)
				.append(" = ? AND ").append(LOCAL_FILE_SOURCE)
				.append(" = ? AND (").append(LOCAL_FILE_MD5)
				.append(" = ? OR ").append(LOCAL_FILE_SHA1)
				.append(" = ?) AND ").append(UID).append(" = ?").toString(), 
				new String[] {filename, source, 
					(md5 == null ? "" : md5), (sha1 == null ? "" : sha1), 
					User.getUid(sContext)}, 
				null, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				localFileInfo = cursorToLocalFileInfo(cursor);
			}
			cursor.close();
		}
		return localFileInfo;
	}
	
	/**
	 * String.valueOf turns a null path column into the text "null" instead of a null reference.
	 * bytes is read as a long from a TEXT column, which SQLite converts. The data column is
	 * written by insertDownloadEntry but not read back here.
	 */
	private DownloadEntry cursorToDownloadEntry(Cursor cursor) {
		DownloadEntry downloadEntry = new DownloadEntry();
		downloadEntry._id = cursor.getInt(
				cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_ID));
		downloadEntry.pathOrCopyRef = String.valueOf(
				cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_PATH)));
		downloadEntry.name = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_NAME));
		downloadEntry.bytes = cursor.getLong(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_BYTES));
		downloadEntry.size = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_SIZE));
		downloadEntry.md5 = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_MD5));
		downloadEntry.lastModifyTime = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_MODIFIED));
		downloadEntry.source = cursor.getString(cursor.getColumnIndex(DOWNLOAD_TASK_SOURCE));
		downloadEntry.fileProgress = cursor.getString(cursor.getColumnIndex(DOWNLOAD_TASK_PROGRESS));
		downloadEntry.state = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_TASK_STATE));
		downloadEntry.localPath = cursor.getString(cursor.getColumnIndex(DOWNLOAD_TASK_LOCAL_PATH));
		
		Logger.d(TAG, "downloadEntry: " + downloadEntry.toString());
		
		return downloadEntry; 
	}

	/**
	 * state is compared as the decimal text of the int, the form in which it was stored. Returns
	 * the first matching task of the current account, or null.
	 */
	public DownloadEntry getDownloadEntry(String name,String md5, int state) {
		
		DownloadEntry downloadEntry = null;
		Cursor cursor = db.query(DOWNLOAD_TASK_TABLE, null,
				DOWNLOAD_TASK_NAME + " = ? and " +  UID  + " = ? and " + DOWNLOAD_TASK_STATE + " = ? and "+ DOWNLOAD_TASK_MD5 + " = ?",
				new String[] { name, User.getUid(sContext), String.valueOf(state),md5 }, null, null, null);
		
		if (cursor.moveToNext()) {
			downloadEntry = cursorToDownloadEntry(cursor);
		}
		cursor.close();
		return downloadEntry;  
	}
 
	/**
	 * UNIQUE(path_or_copyref, uid) allows at most one row, so the first row is the only row.
	 * Returns null when the task is not stored.
	 */
	public DownloadEntry getDownloadEntry(String path) {
		DownloadEntry downloadEntry = null;
		Cursor cursor = db.query(DOWNLOAD_TASK_TABLE, null,
				DOWNLOAD_TASK_PATH + " = ? AND " +  UID  + " = ?",
				new String[] { path, User.getUid(sContext) }, null, null, null);
		
		if (cursor.moveToNext()) {
			downloadEntry = cursorToDownloadEntry(cursor);
		}
		cursor.close();
		return downloadEntry; 
	}
	
	/**
	 * Counts the current account's tasks by loading a cursor over them and reading getCount.
	 */
	public int getDownloadEntryCount() {
		Cursor cursor = db.query(DOWNLOAD_TASK_TABLE, null, UID  + " = ?",
				new String[] { User.getUid(sContext) }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Ordered by _id ascending, so tasks come back in the order they were added.
	 */
	public List<DownloadEntry> getAllDownloadEntries() {
		List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
		Cursor cursor = db.query(DOWNLOAD_TASK_TABLE, null,
				UID  + " = ?",
				new String[] { User.getUid(sContext) }, null, null, DOWNLOAD_TASK_ID + " asc");
		while (cursor.moveToNext()) {
			entries.add(cursorToDownloadEntry(cursor));
		}
		cursor.close();
		return entries;
	}
	
	/**
	 * 功能描述：获取当前用户指定状态的下载任务
	 * @param state
	 * @return
	 */
	public List<DownloadEntry> getDownloadEntries(int state) {
		// Same insertion order as getAllDownloadEntries, narrowed to one state, which is matched
		// as text.
		List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
		Cursor cursor = db.query(DOWNLOAD_TASK_TABLE, null,
				DOWNLOAD_TASK_STATE+" = ? and " +  UID  + " = ?",
				new String[] { String.valueOf(state), User.getUid(sContext) }, null, null,
				DOWNLOAD_TASK_ID + " asc");
		while (cursor.moveToNext()) {
			entries.add(cursorToDownloadEntry(cursor));
		}
		cursor.close();
		return entries;
	}
	
	/**
	 * Returns false when insert returns -1. That happens, for example, when the account already
	 * has a task for the same path or copy ref, since the unique constraint rejects it.
	 */
	public boolean insertDownloadEntry(DownloadEntry entry) {
		boolean result = false;
		
		ContentValues c = new ContentValues();
		c.put(DOWNLOAD_TASK_PATH, entry.pathOrCopyRef);
		c.put(DOWNLOAD_TASK_NAME, entry.name);
		c.put(DOWNLOAD_TASK_BYTES, entry.bytes);
		c.put(DOWNLOAD_TASK_SIZE, entry.size);
		c.put(DOWNLOAD_TASK_MD5, entry.md5);
		c.put(DOWNLOAD_TASK_MODIFIED, entry.lastModifyTime);
		c.put(DOWNLOAD_TASK_SOURCE, entry.source);
		c.put(DOWNLOAD_TASK_PROGRESS, entry.fileProgress);
		c.put(DOWNLOAD_TASK_STATE, entry.state);
		c.put(DOWNLOAD_TASK_DATA, entry.data);
		c.put(UID, User.getUid(sContext));
		c.put(DOWNLOAD_TASK_LOCAL_PATH, entry.localPath);
		
		result = (db.insert(DOWNLOAD_TASK_TABLE, null, c) == -1 ? false : true);
		
		return result;
	}
	
	/**
	 * Only state, name and progress change. Size, hashes, local path and the rest keep their
	 * stored values. False means no task matched the path and account.
	 */
	public boolean updateDownloadEntry(DownloadEntry downloadEntry) {
		String whereClause = DOWNLOAD_TASK_PATH + " = ? AND " +  UID  + " = ?";
		String[] whereArgs = {downloadEntry.pathOrCopyRef, User.getUid(sContext)};

		ContentValues c = new ContentValues();
		c.put(DOWNLOAD_TASK_STATE, downloadEntry.state);
		c.put(DOWNLOAD_TASK_NAME, downloadEntry.name);
		c.put(DOWNLOAD_TASK_PROGRESS, downloadEntry.fileProgress);
		return (db.update(DOWNLOAD_TASK_TABLE, c, whereClause, whereArgs) > 0 ? true : false);
	}
	
	/**
	 * 功能描述：更新下载任务的最后修改时间和本地路径
	 * @param downloadEntry
	 * @return
	 */
	public boolean updateDownloadEntryForUpdate(DownloadEntry downloadEntry) {
		// Matches on path and account like updateDownloadEntry but writes only the modified time
		// and local path.
		String whereClause = DOWNLOAD_TASK_PATH + " = ? AND " +  UID  + " = ?";
		String[] whereArgs = {downloadEntry.pathOrCopyRef, User.getUid(sContext)};

		ContentValues c = new ContentValues();
		c.put(DOWNLOAD_TASK_MODIFIED, downloadEntry.lastModifyTime);
		c.put(DOWNLOAD_TASK_LOCAL_PATH, downloadEntry.localPath);
		return (db.update(DOWNLOAD_TASK_TABLE, c, whereClause, whereArgs) > 0 ? true : false);
	}
	
	/**
	 * Updates every task in one transaction. A task that is missing only makes its update return
	 * false and does not fail the batch.
	 */
	public boolean batchUpdateDownloadEntry(List<DownloadEntry> entries) {
		try{
			db.beginTransaction();
			for (DownloadEntry entry : entries) {
				updateDownloadEntry(entry);
			}
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * True when the current account has a task for this path or copy ref.
	 */
	public boolean existsDownloadEntry(String path){
		
		Cursor c = db.query(DOWNLOAD_TASK_TABLE, null, DOWNLOAD_TASK_PATH + " = ? AND " +  UID  + " = ?",
				new String[]{path, User.getUid(sContext)} ,null,null,null);
		
		boolean exists = c.getCount() > 0;

		c.close();
		return  exists;
	}

	/**
	 * Removes the current account's task for this path. The row count is logged, and zero rows
	 * give false.
	 */
	public boolean deleteDownloadEntry(String vDiskPath) {
		int rowCount = db.delete(DOWNLOAD_TASK_TABLE, DOWNLOAD_TASK_PATH + " = ? AND " +  UID  + " = ?",
				new String[] { vDiskPath, User.getUid(sContext) });
		Logger.d(TAG, "deleteDownloadEntry rowCount: " + rowCount);
		return rowCount > 0 ? true : false;
	}
	
	/**
	 * Deletes every task in one transaction. Missing tasks are skipped without failing the batch.
	 */
	public boolean batchDeleteDownloadEntry(List<DownloadEntry> entries) {
		try{
			db.beginTransaction();
			
		for (DownloadEntry entry : entries) {
			deleteDownloadEntry(entry.pathOrCopyRef);
		}
		db.setTransactionSuccessful();
		
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * 功能描述：删除当前用户指定状态的下载任务
	 * @param state
	 * @return
	 */
	public boolean deleteDownloadEntries(int state) {
		// Removes all of the current account's tasks in the given state, matched as the int's
		// decimal text.
		int value = db.delete(DOWNLOAD_TASK_TABLE, DOWNLOAD_TASK_STATE + " = ? AND " +  UID  + " = ?",
				new String[] { String.valueOf(state), User.getUid(sContext) });
		return value > 0 ? true : false;
	}
	
	/**
	 * ctime is the current time formatted by Utils.getFormateTime. Progress and data are left
	 * null. The new row's id is not returned; callers read it through selectLastRecord.
	 */
	public boolean insertUploadTask(UploadTask uploadTask) {
		boolean result = false;
		
		ContentValues c = new ContentValues();
		c.put(TASK_UPLOAD_FILE_NAME, uploadTask.filename);
		c.put(TASK_UPLOAD_FILE_PATH, uploadTask.srcPath);
		c.put(TASK_UPLOAD_TARGET_FOLDER_PATH, uploadTask.desPath);
		c.put(TASK_UPLOAD_CTIME, Utils.getFormateTime(new Date()));
		c.put(TASK_UPLOAD_STATE, uploadTask.state);
		c.put(TASK_UPLOAD_SIZE, uploadTask.fileSize);
		c.put(UID, User.getUid(sContext));
		result = (db.insert(UPLOAD_TABLE, null, c) == -1 ? false : true);
		
		return result;
	}
	
	/**
	 * Same values as insertUploadTask, written to the recent-upload table.
	 */
	public boolean insertRecentUploadTask(UploadTask uploadTask) {
		boolean result = false;
		
		ContentValues c = new ContentValues();
		c.put(TASK_UPLOAD_FILE_NAME, uploadTask.filename);
		c.put(TASK_UPLOAD_FILE_PATH, uploadTask.srcPath);
		c.put(TASK_UPLOAD_TARGET_FOLDER_PATH, uploadTask.desPath);
		c.put(TASK_UPLOAD_CTIME, Utils.getFormateTime(new Date()));
		c.put(TASK_UPLOAD_STATE, uploadTask.state);
		c.put(TASK_UPLOAD_SIZE, uploadTask.fileSize);
		c.put(UID, User.getUid(sContext));
		result = (db.insert(RECENT_UPLOAD_TABLE, null, c) == -1 ? false : true);
		
		return result;
	}
	
	/**
	 * 功能描述：清空最近上传表
	 */
	public void clearRecentUploadTable(){
		// Removes every recent upload of the current account. The uid is placed in the SQL text
		// rather than bound.
		String sql = "DELETE FROM " + RECENT_UPLOAD_TABLE + " WHERE " + UID +" = " + User.getUid(sContext);
		db.execSQL(sql);
	}
	
	/**
	 * Removes one recent-upload row, chosen by task id and current account.
	 */
	public void deleteUploadedEntry(UploadedEntry entry){
		String sql = "DELETE FROM " + RECENT_UPLOAD_TABLE + " WHERE " + UID +" = " + User.getUid(sContext) + " AND " + UPLOAD_ID + " = " + entry.taskid;
		db.execSQL(sql);
	}
	
	/**
	 * Matches on the task id and current account. srcPath, size and ctime are not changed.
	 */
	public void updateUploadTable(UploadTask uploadTask) {
		String whereClause = UPLOAD_ID + " =?  AND " + UPLOAD_UID + "=?";
		String[] whereArgs = { uploadTask.taskid,User.getUid(sContext) };

		ContentValues c = new ContentValues();
		c.put(TASK_UPLOAD_FILE_NAME, uploadTask.filename);
		c.put(TASK_UPLOAD_TARGET_FOLDER_PATH, uploadTask.desPath);
		c.put(TASK_UPLOAD_STATE, uploadTask.state);
		c.put(TASK_UPLOAD_PROGRESS, uploadTask.fileprogress);
		db.update(UPLOAD_TABLE, c, whereClause, whereArgs);
	}
	
	/**
	 * Runs every updateUploadTable call in one transaction. An exception is logged, returns false
	 * and rolls back the updates already made.
	 */
	public boolean batchUpdateUploadTable(List<UploadTask> entries) {
		try{
			db.beginTransaction();
			for (UploadTask entry : entries) {
				updateUploadTable(entry);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "update error!");
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * The caller owns the returned cursor and must close it. The same holds for every select
	 * method below that returns a Cursor.
	 */
	public Cursor selectAllUploadTask() {

		return db.query(UPLOAD_TABLE, upload_columns, UID+"=" +"'"+ User.getUid(sContext)+"'", null, null, null,
				null);
	}
	
	/**
	 * Newest first, by descending _id.
	 */
	public Cursor selectRecentUploadTask() {

		return db.query(RECENT_UPLOAD_TABLE, recent_upload_columns, UID+"=" +"'"+ User.getUid(sContext)+"'", null, null, null,
				"_id desc");
	}
	
	/**
	 * LAST_INSERT_ROWID() reports the rowid of the latest successful insert on this connection, in
	 * any table. It has to be called right after insertUploadTask, with no other insert in
	 * between, to read that task's id. The cursor is already moved to its single row.
	 */
	public Cursor selectLastRecord(){
		Cursor c = null;
		String sql = "SELECT LAST_INSERT_ROWID()";
		c = db.rawQuery(sql, null);
		
		c.moveToFirst();
		return c;
	}
	

	/**
	 * Every upload task of the current account whose state text is anything but '3'.
	 */
	public Cursor selectUploadUnfinishedObject(){
		Cursor cursor = null;
		cursor = db.query(UPLOAD_TABLE, upload_columns, "state<>'3' and uid="+"'"+ User.getUid(sContext)+"'", null, null,
				null, null);
		return cursor;
	}
	
	/**
	 * States '1', '5', '6', '7' and '8' are selected together, oldest task first.
	 */
	public Cursor selectUploadWorkingObject(){
		Cursor cursor = null;
		cursor = db.query(UPLOAD_TABLE, upload_columns, 
		        "(state= '1' or state= '5' or state= '6' or state= '7' or state= '8') and uid="+"'"+ User.getUid(sContext)+"'", 
		        null, null, null,
				"_id asc");
		return cursor;
	}
	
	/**
	 * Unlike the other selectors, this one also returns rows with an empty uid, oldest first.
	 */
	public Cursor selectUploadWaitingObject(){
		Cursor cursor = null;
		cursor = db.query(UPLOAD_TABLE, upload_columns, "state= '2' and (uid="+"'"+ User.getUid(sContext)+"' or uid ='') ", null, null,
				null, "_id asc");
		return cursor;
	}
	
	/**
	 * State '4' tasks, newest first.
	 */
	public Cursor selectUploadErrorObject(){
		Cursor cursor = null;
		cursor = db.query(UPLOAD_TABLE, upload_columns, "state= '4' and uid="+"'"+ User.getUid(sContext)+"'", null, null,
				null, "_id desc");
		return cursor;
	}
	
	/**
	 * State '9' tasks, oldest first.
	 */
	public Cursor selectUploadPausedObject(){
		Cursor cursor = null;
		cursor = db.query(UPLOAD_TABLE, upload_columns, "state= '9' and uid="+"'"+ User.getUid(sContext)+"'", null, null,
				null, "_id asc");
		return cursor;
	}

	/**
	 * Deletes the current account's tasks in state '2' or '4'. It returns true whether or not any
	 * rows existed.
	 */
	public boolean deleteUploadUnfinishedObject(){
		String sql = "DELETE FROM " + UPLOAD_TABLE + " WHERE (" + TASK_UPLOAD_STATE + " = " + "'2'" + " OR " + TASK_UPLOAD_STATE + " = " + "'4') AND "+UID+"="+"'"+User.getUid(sContext)+"'";
		db.execSQL(sql);
		return true;
	}
	
	/**
	 * Deletes every task of the current account except those in state '3'.
	 */
	public void clearUploadingList(){
		String sql = "DELETE FROM " + UPLOAD_TABLE + " WHERE " + TASK_UPLOAD_STATE + " <> " + "'3'" + " AND "+UID+"="+"'"+User.getUid(sContext)+"'";
		db.execSQL(sql);
	}
	
	/**
	 * The id is placed directly into the SQL. The method returns true even when no row matched.
	 */
	public boolean deleteRecordById(int id) {
		String sql = "DELETE FROM " + UPLOAD_TABLE + " WHERE " + UPLOAD_ID + " = " + id+" AND "+UPLOAD_UID +" = "+"'"+User.getUid(sContext)+"'";
		db.execSQL(sql);
		return true;

	}
	
	/**
	 * The integer 2 is stored in a TEXT column, so SQLite converts it to '2'. That is the value
	 * selectUploadWaitingObject looks for, which puts the task back among the waiting ones.
	 */
	public boolean updateRecordById(String id) {
		String whereClause = UPLOAD_ID + " =? AND "+ UPLOAD_UID+"=?" ;
		String[] whereArgs = { id ,User.getUid(sContext)};
		
        ContentValues c = new ContentValues();
        c.put(TASK_UPLOAD_STATE, 2);
        db.update(UPLOAD_TABLE, c, whereClause, whereArgs);
        return true;
	    
	}
	
	/**
	 * Deletes the children of one parent category, for all accounts, since the table has no uid.
	 */
	public void clearHotFileCates(int pid) {
		int rows = db.delete(HOT_FILE_CATE_TABLE, HOT_FILE_CATE_PID + " = ?", new String[] {String.valueOf(pid)});
		Logger.d(TAG, "clear cates rows: " + rows);
	}
	
	/**
	 * Fails, returning false, when a category with this id is already stored.
	 */
	public boolean insertHotFileCate(HotFileCategory cate) {
		ContentValues values = new ContentValues();
		values.put(HOT_FILE_CATE_ID, cate.id);
		values.put(HOT_FILE_CATE_NAME, cate.name);
		values.put(HOT_FILE_CATE_PID, cate.pid);
		values.put(HOT_FILE_CATE_DISPLAY_ORDER, cate.displayOrder);
		
		return db.insert(HOT_FILE_CATE_TABLE, null, values) == -1 ? false : true;
	}
	
	/**
	 * True as soon as the table holds any category. It loads every row to find out.
	 */
	public boolean isHotFileCateTableInited() {
		return selectHotFileCate().size() == 0 ? false : true;
	}
	
	/**
	 * No filter: every category.
	 */
	public List<HotFileCategory> selectHotFileCate() {
		return selectHotFileCate(null, null);
	}
	
	/**
	 * Children of one parent category.
	 */
	public List<HotFileCategory> selectHotFileCateByPid(int pid) {
		return selectHotFileCate(String.valueOf(pid), null);
	}
	
	/**
	 * At most one match, because id is the primary key. Returns null when the id is absent.
	 */
	public HotFileCategory selectHotFileCateById(String id) {
		List<HotFileCategory> cates = selectHotFileCate(null, id);
		if (cates == null || cates.isEmpty())
			return null;
		else
			return cates.get(0);
	}
 
	/**
	 * Only one of pid and id is meant to be given. With both null, and also with both set, the
	 * selection stays null and every row is returned.
	 */
	private List<HotFileCategory> selectHotFileCate(String pid, String id) {
		List<HotFileCategory> cates = new ArrayList<HotFileCategory>();
		
		String selection = null;
		String[] selectionArgs = null;
		if (pid == null && id == null) {
			selection = null;
			selectionArgs = null;
		} else if (pid == null && id != null) {
			selection = HOT_FILE_CATE_ID + " = ?";
			selectionArgs = new String[]{id};
		} else if (pid != null && id == null) {
			selection = HOT_FILE_CATE_PID + " = ?";
			selectionArgs = new String[]{pid};
		}
		
		// An empty projection makes the Android query builder select every column, so the
		// getColumnIndex lookups below find all four.
		Cursor cursor = db.query(HOT_FILE_CATE_TABLE, new String[] {}, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			HotFileCategory cate = new HotFileCategory();
			cate.id = String.valueOf(cursor.getInt(cursor.getColumnIndex(HOT_FILE_CATE_ID)));
			cate.name = cursor.getString(cursor.getColumnIndex(HOT_FILE_CATE_NAME));
			cate.pid = cursor.getInt(cursor.getColumnIndex(HOT_FILE_CATE_PID));
			cate.displayOrder = cursor.getInt(cursor.getColumnIndex(HOT_FILE_CATE_DISPLAY_ORDER));
			
			cates.add(cate);
		}
		cursor.close();
		
		return cates;
	}
	
	/**
	 * Returns the stored file_obj text of the first matching session row, or null when none exists
	 * for this task, file and account.
	 */
	public String readUploadFileInfo(String taskId, String fileId){
		Cursor cursor = db.query(UPLOAD_SESSION_TABLE, new String[] {UPLOAD_FILE_OBJECT}, 
		        UPLOAD_TASK_ID +  " = ? and " + UPLOAD_FILE_ID + " = ? and " + UPLOAD_UID + " = ?", 
		        new String[] { taskId, fileId, User.getUid(sContext) }, null, null, null);
		if (cursor != null) {
		    if (cursor.moveToFirst()) {
			    String string = cursor.getString(0);
			    cursor.close();
			    return string;
		    }
		    cursor.close();
		}
		return null;
	}
	
	/**
	 * Backup twin of readUploadFileInfo.
	 */
	public String readBackupFileInfo(String taskId, String fileId){
		Cursor cursor = db.query(BACKUP_SESSION_TABLE, new String[] {BACKUP_FILE_OBJECT}, 
				BACKUP_TASK_ID +  " = ? and " + BACKUP_FILE_ID + " = ? and " + BACKUP_UID + " = ?", 
		        new String[] { taskId, fileId, User.getUid(sContext) }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String string = cursor.getString(0);
				cursor.close();
				return string;
			}
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Looks up the row first and inserts when it is absent, otherwise updates file_obj in place.
	 * With no unique constraint, this read-then-write is what keeps one row per task, file and
	 * account, as long as two calls for the same pair do not overlap.
	 */
	public boolean updateUploadFileInfo(String taskId, String fileId, String serStr){
		boolean result = false;
		if(readUploadFileInfo(taskId, fileId) == null){
            ContentValues c = new ContentValues();
    		c.put(UPLOAD_FILE_ID, fileId);
    		c.put(UPLOAD_FILE_OBJECT, serStr);
    		c.put(UPLOAD_TASK_ID, taskId);
    		c.put(UPLOAD_UID, User.getUid(sContext));
    		result = (db.insert(UPLOAD_SESSION_TABLE, null, c) == -1 ? false : true);
		}else{
			ContentValues c = new ContentValues();
			c.put(UPLOAD_FILE_OBJECT, serStr);
        	db.update(UPLOAD_SESSION_TABLE, c, UPLOAD_TASK_ID +  " = ? and " + UPLOAD_FILE_ID + " = ? and " + UPLOAD_UID + " = ?", 
        			new String[] { taskId, fileId, User.getUid(sContext) });
        	result = true;
		}
		return result;
	}
	
	/**
	 * Same upsert as updateUploadFileInfo, on the backup session table.
	 */
	public boolean updateBackupFileInfo(String taskId, String fileId, String serStr){
		boolean result = false;
		if(readBackupFileInfo(taskId, fileId) == null){
            ContentValues c = new ContentValues();
    		c.put(BACKUP_FILE_ID, fileId);
    		c.put(BACKUP_FILE_OBJECT, serStr);
    		c.put(BACKUP_TASK_ID, taskId);
    		c.put(BACKUP_UID, User.getUid(sContext));
    		result = (db.insert(BACKUP_SESSION_TABLE, null, c) == -1 ? false : true);
		}else{
			ContentValues c = new ContentValues();
			c.put(BACKUP_FILE_OBJECT, serStr);
        	db.update(BACKUP_SESSION_TABLE, c, BACKUP_TASK_ID +  " = ? and " + BACKUP_FILE_ID + " = ? and " + BACKUP_UID + " = ?", 
        			new String[] { taskId, fileId, User.getUid(sContext) });
        	result = true;
		}
		return result;
	}
	
	/**
	 * Removes every file row of the task for the current account.
	 */
	public void deleteUploadFileInfo(String taskId){
		String sql = "DELETE FROM " + UPLOAD_SESSION_TABLE + " WHERE " + UPLOAD_TASK_ID + " = ? and " + UPLOAD_UID + " = ?";
		String args[] = {taskId, User.getUid(sContext)};
		db.execSQL(sql,args);
	}
	
	/**
	 * Backup twin of deleteUploadFileInfo.
	 */
	public void deleteBackupFileInfo(String taskId){
		String sql = "DELETE FROM " + BACKUP_SESSION_TABLE + " WHERE " + BACKUP_TASK_ID + " = ? and " + BACKUP_UID + " = ?";
		String args[] = {taskId, User.getUid(sContext)};
		db.execSQL(sql,args);
	}
	
	/**
	 * Returns at most the 5 newest contacts of the current account (SAVED_RECENT_CONTACT_SIZE /
	 * 2), ordered by descending _id. Errors are printed, and whatever was read before the error is
	 * returned.
	 */
	public ArrayList<FansInfo> getRecentContactList(){
		String sql;
		ArrayList<FansInfo> list = new ArrayList<FansInfo>();
		Cursor cursor = null;
		try {
			sql = "select * from "+RECENT_CONTACT_TABLE+" where " +RECENT_CONTACT_CURRENT_URSER+" = "+User.getUid(sContext)+" order by _id " +
					"desc limit "+ SAVED_RECENT_CONTACT_SIZE/2;
			cursor = db.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				FansInfo info = new FansInfo();
				info.id = cursor.getString(cursor.getColumnIndex(RECENT_CONTACT_UID));
				info.screen_name = cursor.getString(cursor.getColumnIndex(RECENT_CONTACT_SCREEN_NAME));
				info.profile_image_url = cursor.getString(cursor.getColumnIndex(RECENT_CONTACT_PROFILE_IMAGE_URL));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Moves a contact to the front of the list. The first row returned (no ORDER BY) is evicted
	 * once the account holds 10 or more. Then any existing row for this contact is deleted and a
	 * fresh one inserted, so it gets the highest _id. Example: with 10 stored and a new contact,
	 * one row is evicted and one added, leaving 10; with 10 stored including this contact, one is
	 * evicted, the old copy deleted and one added, leaving 9.
	 */
	public boolean updateRecentContactList(FansInfo fansInfo){
		
		boolean result = true;
		Cursor cursor = null;
		String dsql = "delete from "+RECENT_CONTACT_TABLE+" where "+RECENT_CONTACT_UID+"=? and "+RECENT_CONTACT_CURRENT_URSER+"=?";
		String isql = "insert into "+RECENT_CONTACT_TABLE+"("+RECENT_CONTACT_UID+","+RECENT_CONTACT_SCREEN_NAME+","+RECENT_CONTACT_PROFILE_IMAGE_URL+","+RECENT_CONTACT_CURRENT_URSER+")" +
				" values(?,?,?,?)";
		try {
			
			String sql = "select "+RECENT_CONTACT_UID+" from "+RECENT_CONTACT_TABLE+" where "+RECENT_CONTACT_CURRENT_URSER+
				" = ?";
			
			cursor = db.rawQuery(sql, new String[]{User.getUid(sContext)});
			if(cursor.moveToFirst()){
				String uid = cursor.getString(cursor.getColumnIndex(RECENT_CONTACT_UID));
				if(cursor.getCount() >= SAVED_RECENT_CONTACT_SIZE) {
					db.execSQL(dsql,new String[]{uid,User.getUid(sContext)});
				}
			}
			db.execSQL(dsql,new String[]{fansInfo.id,User.getUid(sContext)});
			db.execSQL(isql,new String[]{fansInfo.id,fansInfo.screen_name,fansInfo.profile_image_url,User.getUid(sContext)});
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Removes the contact only from the current account's list.
	 */
	public void deleteRecentContact(FansInfo fansInfo){
		String dsql = "delete from "+RECENT_CONTACT_TABLE+" where "+RECENT_CONTACT_UID+"=? and "+ RECENT_CONTACT_CURRENT_URSER+"=?";
		db.execSQL(dsql, new String[]{fansInfo.id,User.getUid(sContext)});
	}
	
	/**
	 * Time is stored as epoch milliseconds in text. If getCache fails and returns null for a key
	 * that does exist, the insert breaks the unique key and the method returns false.
	 */
	public boolean updateCache(String key, String value){
		boolean result = true;
		try {
			Object[] obj = getCache(key);
			if(obj == null){
				String sql = "insert into "+CACHE_TABLE+"("+CACHE_KEY+","+CACHE_VALUE+","+CACHE_TIME+")" +
					" values(?,?,?)";
				db.execSQL(sql,new String[]{key,value,""+System.currentTimeMillis()});
			}else{
				String sql = "update "+CACHE_TABLE+" set "+CACHE_VALUE+" = ?, " + CACHE_TIME + " = ? " +
				" where "+CACHE_KEY+" = ?";
				db.execSQL(sql,new String[]{value,""+System.currentTimeMillis(),key});
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns {value, time} as strings for the key, or null when the key is absent or the query
	 * throws.
	 */
	public Object[] getCache(String key){
		Cursor cursor = null;
		try {
			String sql;
			sql = "select * from "+CACHE_TABLE+" where " +CACHE_KEY+" = ?";
			cursor = db.rawQuery(sql, new String[]{key});
			String value = "";
			String time = "";
			Object[] os = new Object[2];
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex(CACHE_VALUE));
				time = cursor.getString(cursor.getColumnIndex(CACHE_TIME));
				os[0] = value;
				os[1] = time;
			}else
				return null;
			return os;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	/**
	 * Queues a file with state "-1". Type 0 targets the photo folder string and type 1 the video
	 * folder string; any other type leaves the target path null. False when the path is already
	 * queued, since _filepath is unique.
	 */
	public boolean insertBackupData(String fileName,String filePath,long fileSize,int type) {
		boolean result = false;
		try {
			
			ContentValues c = new ContentValues();
			c.put(BACKUP_FILENAME, fileName);
			c.put(BACKUP_FILEPATH, filePath);
			c.put(BACKUP_FILESIZE, fileSize);
			c.put(BACKUP_TYPE, type);
			c.put(BACKUP_STATE, "-1");
			c.put(BACKUP_CTIME, System.currentTimeMillis());
			c.put(BACKUP_UID, User.getUid(sContext));
			switch(type){
			case 0:
				c.put(BACKUP_TARGET_PATH, sContext.getString(R.string.auto_backup_photo_dir));
				break;
			case 1:
				c.put(BACKUP_TARGET_PATH, sContext.getString(R.string.auto_backup_video_dir));
				break;
			}
			
			result = (db.insert(BACKUP_TABLE, null, c) == -1 ? false : true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same values as insertBackupData except state "0", written to the success table, which
	 * accepts duplicate paths.
	 */
	public boolean insertBackupSuccessData(String fileName,String filePath,long fileSize,int type) {
		boolean result = false;
		try {
			
			ContentValues c = new ContentValues();
			c.put(BACKUP_FILENAME, fileName);
			c.put(BACKUP_FILEPATH, filePath);
			c.put(BACKUP_FILESIZE, fileSize);
			c.put(BACKUP_TYPE, type);
			c.put(BACKUP_STATE, "0");
			c.put(BACKUP_CTIME, System.currentTimeMillis());
			c.put(BACKUP_UID, User.getUid(sContext));
			switch(type){
			case 0:
				c.put(BACKUP_TARGET_PATH, sContext.getString(R.string.auto_backup_photo_dir));
				break;
			case 1:
				c.put(BACKUP_TARGET_PATH, sContext.getString(R.string.auto_backup_video_dir));
				break;
			}
			
			result = (db.insert(BACKUP_SUCCESS_TABLE, null, c) == -1 ? false : true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Pending backups are the current account's rows whose state is negative. Failed rows keep
	 * getting retried because updateBackupFailedData only lowers the state.
	 */
	public Cursor selectBackupData() {
		return db.query(BACKUP_TABLE, backup_columns, BACKUP_STATE +" < 0 AND "+ BACKUP_UID + " = " + User.getUid(sContext), null, null,
				null, null);
	}
	
	/**
	 * Only the file paths of the current account's completed backups are returned.
	 */
	public Cursor selectBackupSuccessData() {
		return db.query(BACKUP_SUCCESS_TABLE, new String[] { BACKUP_FILEPATH }, BACKUP_UID + " = " + User.getUid(sContext), null,
				null, null, null);
	}

	/**
	 * Pending rows with type '0', which insertBackupData gives the photo target.
	 */
	public Cursor selectBackupPhotoData() {
		return db.query(BACKUP_TABLE, backup_columns, BACKUP_STATE +" < 0 AND "+ BACKUP_TYPE + "= '0' AND "+ BACKUP_UID + " = " + User.getUid(sContext),
				null, null, null, null);
	}
	
	/**
	 * Pending rows with type '1', which insertBackupData gives the video target.
	 */
	public Cursor selectBackupVideoData() {
		return db.query(BACKUP_TABLE, backup_columns, BACKUP_STATE+" < 0 and " + BACKUP_TYPE + "= '1' AND "+ BACKUP_UID + " = " + User.getUid(sContext),
				null, null, null, null);
	}
	
	/**
	 * taskId is bound, but the uid is written into the SQL text.
	 */
	public Cursor selectBackupSession(String taskId) {
		return db.rawQuery("select * from "+BACKUP_SESSION_TABLE +" where "+BACKUP_TASK_ID + " = ? AND "+BACKUP_UID + " = " + User.getUid(sContext), 
				new String[] { taskId });
	}

	/**
	 * Writes the task's state. A state that is not negative takes the row out of every pending
	 * selector above.
	 */
	public void updateBackupData(UploadTask uploadTask) {
		String whereClause = BACKUP_ID + " =? AND " +BACKUP_UID +" = ?";
		String[] whereArgs = { uploadTask.taskid , User.getUid(sContext)};

		ContentValues c = new ContentValues();
		c.put(BACKUP_STATE, uploadTask.state);
		db.update(BACKUP_TABLE, c, whereClause, whereArgs);
	}
	
	/**
	 * Lowers the state by one on each failure, so -1 becomes -2, then -3. The row stays negative
	 * and is still selected as pending.
	 */
	public void updateBackupFailedData(UploadTask uploadTask) {
		String sql = "update "+ BACKUP_TABLE +" set "+BACKUP_STATE+"="+ BACKUP_STATE +"-1" + " where "+BACKUP_ID+"="+uploadTask.taskid+" AND " + BACKUP_UID + " = " + User.getUid(sContext);
		db.execSQL(sql);
		Logger.d("VDiskBackup", "backup file failed! update datebase!-->" + uploadTask.filename);
		
	}
	
	
	/**
	 * Returns true whether or not a row was deleted.
	 */
	public boolean deleteBackupDataById(String backupId) {
		String sql = "DELETE FROM " + BACKUP_TABLE + " WHERE " + BACKUP_ID + " = ? AND "
				+ BACKUP_UID + " = " + User.getUid(sContext);
		db.execSQL(sql, new String[] { backupId });

		return true;
	}
	
	/**
	 * Clears the current account's backup queue and its session rows. The success table is left
	 * untouched.
	 */
	public void deleteBackupAllData() {
		String sql = "DELETE FROM " + BACKUP_TABLE + " WHERE "+ BACKUP_UID + " = " + User.getUid(sContext);
		String session_sql = "DELETE FROM " + BACKUP_SESSION_TABLE + " WHERE " + BACKUP_UID + " = " + User.getUid(sContext);
		db.execSQL(sql);
		db.execSQL(session_sql);
		
	}
	
	/**
	 * Always inserts a new history row, for the current account.
	 */
	public boolean updateHistoryRecord(HistoryRecord record){
		ContentValues c = new ContentValues();
		c.put(WIFI_HISTORY_FILE_PATH, record.filePath);
		c.put(WIFI_HISTORY_FILE_SIZE, record.fileSize);
		c.put(WIFI_HISTORY_OPER_TIME, record.operTime);
		c.put(WIFI_HISTORY_TYPE, record.operType);
		c.put(WIFI_HISTORY_UID, User.getUid(sContext));
		return db.insert(WIFI_HISTORY_TABLE, null, c) == -1 ? false : true;
	}
	
	/**
	 * Removes every Wi-Fi history row of the current account.
	 */
	public void clearHistoryRecord(){
		String sql = "DELETE FROM "+WIFI_HISTORY_TABLE + " WHERE " +
				WIFI_HISTORY_UID + " = " + User.getUid(sContext);
		db.execSQL(sql);
	}
	
	/**
	 * Reads the uid through the ctx argument rather than the stored context. Rows come back newest
	 * first. operType is set from the argument instead of being read from the row.
	 */
	public ArrayList<HistoryRecord> getHistoryRecords(Context ctx,int type){
		String sql;
		ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
		Cursor cursor = null;
		try {
			sql = "select * from "+WIFI_HISTORY_TABLE+" where " +WIFI_HISTORY_UID+" = "+User.getUid(ctx)+" and " + WIFI_HISTORY_TYPE + " = " + type +" order by _id " +
					"desc ";
			cursor = db.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				HistoryRecord record = new HistoryRecord();
				String filePath = cursor.getString(cursor.getColumnIndex(WIFI_HISTORY_FILE_PATH));
				String fileSize = cursor.getString(cursor.getColumnIndex(WIFI_HISTORY_FILE_SIZE));
				String operTime = cursor.getString(cursor.getColumnIndex(WIFI_HISTORY_OPER_TIME));
				record.filePath = filePath;
				record.fileSize = fileSize;
				record.operTime = operTime;
				record.operType = type;
				list.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null ){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Removes the current account's history rows for one path, including duplicates.
	 */
	public void deleteHistoryRecord(String path){
		String sql = "DELETE FROM "+WIFI_HISTORY_TABLE + " WHERE " +
		WIFI_HISTORY_UID + " = " + User.getUid(sContext)  +
				" AND " + WIFI_HISTORY_FILE_PATH +" = ?";
		db.execSQL(sql, new String[]{path});
	}
	
	/**
	 * 功能描述：判断某张表是否存在
	 * @param tableName 表名
	 * @return
	 */
	public boolean tableIsExist(String tableName){
		// Asks sqlite_master for a table with exactly this name, after trimming. A null name, or
		// any error during the query, gives false.
		boolean result = false;
		if(tableName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
				
			}
			
		} catch (Exception e) {
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;		
	}
	
	/**
	 * 从表（up_table)数据库上备份一次数据到新的表（upload_table)中
	 * 执行成功后表（up_table)会被删除
	 */
	public  void copySourceTableToTargetTable(){
		// Copies rows from the legacy up_table into upload_table and drops up_table, in one
		// transaction. If up_table does not exist, the query throws, the exception is swallowed
		// and nothing changes. Once the copy has succeeded, a second call does nothing.
		String sourceTable ="up_table";
		String targetTable ="upload_table";
		db.beginTransaction();
		Cursor  cursor = null;
		try {
			cursor = db.query(sourceTable, source_up_columns, null, null, null, null, null);
			// One ContentValues is reused for all rows. Every key is set again for each row, so no
			// value carries over from the previous row.
			ContentValues c = new ContentValues();
			while(cursor.moveToNext()){
				c.put("filename", cursor.getString(cursor.getColumnIndexOrThrow("filename")));
				c.put("filepath", cursor.getString(cursor.getColumnIndexOrThrow("filepath")));
				// Legacy rows have no destination folder, so each copied task targets the root
				// "/".
				c.put("path", "/");
				c.put("ctime", cursor.getString(cursor.getColumnIndexOrThrow("ctime")));
				c.put("state", cursor.getString(cursor.getColumnIndexOrThrow("state")));
				c.put("filesize", cursor.getString(cursor.getColumnIndexOrThrow("filesize")));
				c.put("fileprogress", cursor.getString(cursor.getColumnIndexOrThrow("fileprogress")));
				c.put("uid", cursor.getString(cursor.getColumnIndexOrThrow("uid")));
				db.insert(targetTable, null, c);
			}
			// The DROP runs inside the same transaction, so the copy and the drop are committed
			// together by endTransaction. Rows whose insert returns -1 are skipped without error.
			db.setTransactionSuccessful();
			//删除旧表
			String sql = "DROP TABLE IF EXISTS " + sourceTable;
			db.execSQL(sql);
		} catch (Exception e) {
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.endTransaction();
		}
		
	}

	/**
	 * Overwrites any cached HTML for the same hash. ctime records milliseconds since boot.
	 */
	public boolean insertVdiskOnlineCacheData(String hash, String html) {
		ContentValues c = new ContentValues();
		c.put(VDISK_ONLINE_PREVIEW_HASH, hash);
		c.put(VDISK_ONLINE_PREVIEW_HTML, html);
		c.put(VDISK_ONLINE_PREVIEW_HTML_CACHE_CTIME, SystemClock.elapsedRealtime());
		return db.replace(VDISK_ONLINE_PREVIEW_TABLE, null, c) > 0 ? true : false;
	}
	
	/**
	 * Returns the cached HTML for the hash, or null when it is absent or on any Throwable.
	 */
	public String selectVdiskOnlineCacheData(String hash){
		try {
			Cursor cursor = db.query(VDISK_ONLINE_PREVIEW_TABLE, new String[]{VDISK_ONLINE_PREVIEW_HTML}, VDISK_ONLINE_PREVIEW_HASH + " = ?", new String[]{hash},
					null, null, null);
			String html = null;
			if (cursor != null && cursor.moveToFirst()) {
				html = cursor.getString(cursor
						.getColumnIndexOrThrow(VDISK_ONLINE_PREVIEW_HTML));
			}
			if (cursor != null) {
				cursor.close();
			}
			return html;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes the cached HTML whose hash equals ref. SQL errors are swallowed, and the method
	 * always returns true.
	 */
	public boolean deleteVDiskOnlinePreviewDataByKey(String ref){
		String sql = "DELETE FROM " + VDISK_ONLINE_PREVIEW_TABLE + " WHERE " + VDISK_ONLINE_PREVIEW_HASH + " = ?";
		try {
			db.execSQL(sql, new String[]{ref});
		} catch (SQLException e) {
	    }
		return true;
	}
	
	/**
	 * Clears the whole preview cache for every account.
	 */
	public void deleteVDiskOnlinePreviewData(){
		String sql = "DELETE FROM " + VDISK_ONLINE_PREVIEW_TABLE;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records a ref with its count and resets the position to 0. Because ref is unique across the
	 * table, an existing row for that ref is replaced.
	 */
	public boolean insertVdiskOnlineData(String ref, int count){
		ContentValues c = new ContentValues();
		c.put(VDISK_ONLINE_REF, ref);
		c.put(VDISK_ONLINE_COUNT, count);	
		c.put(VDISK_ONLINE_LAST_POSITION, 0);
		c.put(VDISK_ONLINE_UID, User.getUid(sContext));
		return db.replace(VDISK_ONLINE_TABLE, null, c) > 0 ? true : false;
	}
	
	/**
	 * Stores the last position for a ref of the current account. When no row matches, nothing is
	 * written.
	 */
	public void updateVdiskOnlineData(String ref,int position ){
		Logger.d(TAG, position + "ref:" + ref);
		String whereClause = VDISK_ONLINE_REF + " = ?" + " and " + VDISK_ONLINE_UID + " = ?" ;
		String[] whereArgs = { ref, User.getUid(sContext)};

		ContentValues c = new ContentValues();
		c.put(VDISK_ONLINE_LAST_POSITION, position);
		db.update(VDISK_ONLINE_TABLE, c, whereClause, whereArgs);
	}
	
	/**
	 * Sets the position back to 0 for every ref of the current account.
	 */
	public void resetVdiskOnlineData(){
		String whereClause = VDISK_ONLINE_UID + " = ? " ;
		String[] whereArgs = {User.getUid(sContext)};
		ContentValues c = new ContentValues();
		c.put(VDISK_ONLINE_LAST_POSITION, 0);
		db.update(VDISK_ONLINE_TABLE, c, whereClause, whereArgs);
	}
	
	/**
	 * Returns {count, position} for the ref and current account, or null when it is not stored.
	 */
	public Integer[] selectVdiskOnlineData(String ref) throws IllegalArgumentException{
		Cursor cursor = db.query(VDISK_ONLINE_TABLE , new String[]{VDISK_ONLINE_COUNT, VDISK_ONLINE_LAST_POSITION}, VDISK_ONLINE_REF + " = ?" + " and " + VDISK_ONLINE_UID + " = ?", new String[]{ref, User.getUid(sContext)},
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			Integer[] integers = new Integer[2];
			int count = cursor.getInt(cursor
					.getColumnIndexOrThrow(VDISK_ONLINE_COUNT));
			int position = cursor.getInt(cursor
					.getColumnIndexOrThrow(VDISK_ONLINE_LAST_POSITION)); 
			Logger.d(TAG, "position:" + position + "==count:" + count);
			cursor.close();
			integers[0] = count; 
			integers[1] = position;
			return integers;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	
	public void computeAndClearTableLines(){
		//统计表行数，超过300行时清空预览缓存
		String sql_count = "SELECT COUNT(*) FROM " + VDISK_ONLINE_PREVIEW_TABLE;
		// The whole cache is cleared only when it holds more than 300 rows: 301 triggers the
		// delete, 300 does not. No rows are evicted selectively.
		Cursor cursor_count = db.rawQuery(sql_count, null);
		if(cursor_count != null){
			if(cursor_count.moveToNext()){
				int count = cursor_count.getInt(0);
				Logger.d(TAG, "" + count);
				if(count > 300){
					Logger.d(TAG, "delete------------------->");
					deleteVDiskOnlinePreviewData();
				}
			}
			cursor_count.close();
		}
	}
	
	/**
	 * A missing or empty stored value, or a failed query, falls back to defaultValue, which is
	 * also written back so later reads find it. Example: key absent and default "1" means "1" is
	 * stored and returned.
	 */
	public String getSettingValue(String key, String defaultValue){
		String value = null;
		Cursor cursor = null;
		try {
			cursor = db.query(SETTING_TABLE, setting_table_columns, SETTING_KEY + "=? AND "+ SETTING_UID+"=?" , new String[] { key, User.getUid(sContext) }, null, null,
					null);
			if(cursor != null && cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex(SETTING_VALUE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		if(TextUtils.isEmpty(value)){
			setSettingValue(key, defaultValue);
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Does nothing when no account is logged in, which means getSettingValue's write-back of a
	 * default is skipped too. Through the unique index on (key, uid), replace overwrites the
	 * account's earlier value. Errors are only printed.
	 */
	public void setSettingValue(String key, String value){
		try {
			if(!TextUtils.isEmpty(User.getUid(sContext))){
				ContentValues c = new ContentValues();
				c.put(SETTING_KEY, key);
				c.put(SETTING_VALUE, value);	
				c.put(SETTING_UID, User.getUid(sContext));
				db.replace(SETTING_TABLE, null, c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
