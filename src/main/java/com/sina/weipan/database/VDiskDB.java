/*
 * Owns one SQLCipher-encrypted database and acts as a single front door to it. The first
 * getInstance call loads the SQLCipher native libraries and re-exports any existing database file
 * into an encrypted copy. It then opens that file and keeps the connection in the static mDb.
 * Opening runs onCreate or onUpgrade, which take their create and upgrade statements from each
 * table helper singleton. Most public methods forward to one of those singletons, built with the
 * stored context. The batch methods wrap several forwarded calls in one transaction on mDb so the
 * group commits or rolls back together.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.sina.utils.Constants;
import com.sina.weipan.activity.upload.UploadedEntry;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.HotFileCategory;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.UploadTask;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.teleal.cling.model.HistoryRecord;

/**
 * Singleton helper whose one instance and one open connection are kept in static fields; callers
 * reach it only through getInstance.
 */
public class VDiskDB extends SQLiteOpenHelper{
	
	private static final String TAG = VDiskDB.class.getSimpleName();
	private static final String VDISK_ONLINE_PREVIEW_TABLE = "vdisk_online_table";
	
	/**
	 * Schema version handed to the helper; raising it makes the next open of an existing database
	 * call onUpgrade with the stored version as oldVersion.
	 */
	private static final int VERSION = 43;
	/**
	 * Also used by encrypt through getDatabasePath, so both steps work on the same file.
	 */
	public static final String DB_NAME = "vdiskdb";
	private static final String DB_PASSOWRD = Constants.DB_PASSOWRD;
	
	private static VDiskDB sInstance = null;
	
	/**
	 * Static, so it outlives any single instance and is shared by every method that uses the
	 * connection directly. It is set in the constructor and also inside onCreate and onUpgrade,
	 * and cleared only by reset.
	 */
	private static SQLiteDatabase mDb = null;
	
	/**
	 * Context captured in the constructor and passed to every table singleton; the context given
	 * to later getInstance calls is ignored.
	 */
	private static Context sContext;
	/**
	 * When the open throws, the exception is only printed and mDb stays null. Methods that call
	 * mDb directly then fail with a NullPointerException. If mDb is already set from an earlier
	 * instance, no new connection is opened.
	 */
	private VDiskDB(Context context) {
        super(context, DB_NAME, null, VERSION);
        sContext = context;
        try {
	        if(mDb == null){
	        	mDb = getWritableDatabase(DB_PASSOWRD);
	        }
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public SQLiteDatabase getDatabase() {
		return mDb;
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance. loadLibs must come before
	 * encrypt and the constructor because both use SQLiteDatabase. An IOException from encrypt is
	 * printed and the database is opened anyway.
	 */
	public static synchronized VDiskDB getInstance(Context ctx) {
        if (sInstance == null) {
        	SQLiteDatabase.loadLibs(ctx);
        	try {
				encrypt(ctx, DB_NAME, DB_PASSOWRD);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	sInstance =  new VDiskDB(ctx);
        }

        return sInstance;
    }
	
	/**
	 * Rewrites the database file at getDatabasePath(dbName) into an encrypted copy keyed with
	 * passphrase. Nothing happens if the file does not exist. This runs on every fresh
	 * getInstance, including after reset, whenever the file is present.
	 */
	public static void encrypt(Context ctxt, String dbName, String passphrase) throws IOException {
		  File originalFile = ctxt.getDatabasePath(dbName);

		  if (originalFile.exists()) {
		    // The temporary target is created in the cache directory first. That way the original
		    // file is replaced only after the export has finished.
		    File newFile = File.createTempFile("sqlcipherutils", "tmp", ctxt.getCacheDir());
		    SQLiteDatabase db = null;
		    try {
		    	// If this open throws, db stays null. The else branch then removes the temporary
		    	// file and leaves the original file untouched.
		    	db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
		    } catch (Exception e) {
		    	e.printStackTrace();
			}
		    Logger.d(TAG, "encrypt: db:"+db);
		    if(db != null){
		    	// Attaches the empty temporary file under the alias encrypted with the passphrase
		    	// as its key. sqlcipher_export then copies schema and data into it, and the alias
		    	// is detached before the handle is closed.
		    	db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), passphrase));
			    db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			    db.rawExecSQL("DETACH DATABASE encrypted;");
	
			    // The user version is read before closing and written into the new file.
			    // SQLiteOpenHelper compares that number with VERSION, and a wrong value would
			    // trigger onCreate or onUpgrade on a database that already has its tables.
			    int version = db.getVersion();
			    db.close();
	
			    db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), passphrase, null, SQLiteDatabase.OPEN_READWRITE);
			    db.setVersion(version);
			    db.close();
	
			    // The return values of delete and renameTo are not checked, so a failed swap is
			    // not reported to the caller.
			    originalFile.delete();
			    newFile.renameTo(originalFile);
		    } else {
		    	newFile.delete();
		    }
		  }
	}
	
	/**
	 * Drops both static references without closing the connection. The next getInstance repeats
	 * loadLibs and encrypt and opens the database again.
	 */
	public static void reset() {
	   sInstance = null;
	   mDb = null;
	}
	
	/**
	 * Runs inside getWritableDatabase, before the constructor has assigned mDb. Setting mDb here
	 * lets code reached from the table helpers find the connection during creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d(TAG, "onCreate:"+db);
		mDb = db;
		//创建数据库表
		//下载任务表
		db.execSQL(SQLDownloadTable.getInstance(sContext).toCreateQuery());
		//帐号表
        db.execSQL(SQLAccountTable.getInstance(sContext).toCreateQuery());
        //离线文件表
        db.execSQL(SQLLocalFileTable.getInstance(sContext).toCreateQuery());
        //路径文件缓存目录表
        db.execSQL(SQLVDiskEntryTable.getInstance(sContext).toCreateQuery());
        //在线阅读表
        db.execSQL(SQLOnlineReaderTable.getInstance(sContext).toCreateQuery());
        //热门文件分类表
        db.execSQL(SQLHotFileCateTable.getInstance(sContext).toCreateQuery());
        //上传Session表
        db.execSQL(SQLUploadSessionTable.getInstance(sContext).toCreateQuery());
        //最近联系人表
        db.execSQL(SQLRecentContactTable.getInstance(sContext).toCreateQuery());
        //备份
        db.execSQL(SQLBackupTaskTable.getInstance(sContext).toCreateQuery());
        // Each index statement directly follows the create statement of its own table, because an
        // index cannot be built before its table exists.
        db.execSQL(SQLBackupTaskTable.getInstance(sContext).toCreateIndex());
        db.execSQL(SQLBackupSessionTable.getInstance(sContext).toCreateQuery());
        //WiFi传书历史表
        db.execSQL(SQLWiFiHistoryTable.getInstance(sContext).toCreateQuery());
        //Upload table
        db.execSQL(SQLUploadTable.getInstance(sContext).toCreateQuery());
        //最近上传列表
        db.execSQL(SQLRecentUploadTable.getInstance(sContext).toCreateQuery());
        //settings
        db.execSQL(SQLSettingTable.getInstance(sContext).toCreateQuery());
        db.execSQL(SQLSettingTable.getInstance(sContext).toCreateIndex());
        //搜索历史表
        db.execSQL(SQLSearchHistoryTable.getInstance(sContext).toCreateQuery());
    }
	
	/**
	 * Every table helper first applies its own changes for the oldVersion to newVersion step.
	 * onCreate then runs every create statement again so tables added in the new version appear.
	 * Because of that second pass, the create statements run against a database where most tables
	 * already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.e(TAG, "onUpgrade");
		mDb = db;
		//各表先自行升级，再创建缺失的表
        SQLLocalFileTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLHotFileCateTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLOnlineReaderTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLUploadSessionTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLRecentContactTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLSettingTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLBackupSessionTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLBackupTaskTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLVDiskEntryTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLDownloadTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLWiFiHistoryTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLUploadTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLRecentUploadTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLAccountTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        SQLSearchHistoryTable.getInstance(sContext).onUpgrade(db, oldVersion, newVersion);
        onCreate(db);
    }
	
	public boolean clearVdiskEntry(){
		return SQLVDiskEntryTable.getInstance(sContext).clearVdiskEntry();
	}
	
	public boolean insertVdiskEntry(VDiskAPI.VDiskEntry entry){
		return SQLVDiskEntryTable.getInstance(sContext).insertVdiskEntry(entry);
	}
	
	public boolean batchInsertVdiskEntry(List<VDiskAPI.VDiskEntry> entries) {
		return SQLVDiskEntryTable.getInstance(sContext).batchInsertVdiskEntry(entries);
	}
	
	/**
	 * With isRefresh, the cached subtree at entry.path is removed first; the entry and each child
	 * in entry.contents are then inserted. All of this sits in one transaction on mDb, and any
	 * exception skips setTransactionSuccessful so the group rolls back and false is returned. A
	 * false return from insertVdiskEntry does not stop the loop or fail the result; only an
	 * exception does. Example: a refreshed folder with 3 children gives one delete and 4 inserts,
	 * committed together.
	 */
	public boolean insertVdiskEntryWithCotnents(VDiskAPI.VDiskEntry entry, boolean isRefresh){
		boolean result = false;
        mDb.beginTransaction();
        try {
			if(isRefresh) deleteVdiskEntry(entry.path, true);
			insertVdiskEntry(entry);
			if(entry.contents != null){
	    		for(VDiskAPI.VDiskEntry ety : entry.contents){
					insertVdiskEntry(ety);
				}
	    	}
        	mDb.setTransactionSuccessful();
        	result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			mDb.endTransaction();
		}
        return result;
	}
	
	public List<VDiskAPI.VDiskEntry> selectVdiskEntryContents(String path) throws IllegalArgumentException, IOException, ClassNotFoundException{
		return SQLVDiskEntryTable.getInstance(sContext).selectVdiskEntryContents(path);
	}
	
	public VDiskAPI.VDiskEntry selectVdiskEntry(String path) throws IllegalArgumentException, IOException, ClassNotFoundException{
		return SQLVDiskEntryTable.getInstance(sContext).selectVdiskEntry(path);
	}
	
	/**
	 * Each entry is deleted with its own isDir flag. The return inside catch still runs the
	 * finally block, so the transaction ends without being marked successful. An empty list
	 * commits nothing and returns true; a null list throws inside the try and yields false.
	 */
	public boolean batchDeleteVdiskEntry(List<VDiskAPI.VDiskEntry> entries){
		mDb.beginTransaction();
        try {
        	for(VDiskAPI.VDiskEntry entry : entries){
        		Logger.d(TAG, "batch delete entry.path:"+entry.path+";isDir:"+entry.isDir);
        		deleteVdiskEntry(entry.path,  entry.isDir);
        	}
        	mDb.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally{
			mDb.endTransaction();
		}
		return true;
	}
	
	public boolean deleteVdiskEntry(String path, boolean isDir){
		return SQLVDiskEntryTable.getInstance(sContext).deleteVdiskEntry(path, isDir);
	}
	
	public boolean updateVdiskEntry(String path, VDiskAPI.VDiskEntry entry) throws IOException{
		return SQLVDiskEntryTable.getInstance(sContext).updateVdiskEntry(path, entry);
	}
	
	/**
	 * Any exception from the lookup is printed and reported as false, the same result as "not
	 * cached".
	 */
	public boolean existsVdiskEntryAndContents(String path){
		boolean result = false;
		try {
			result = SQLVDiskEntryTable.getInstance(sContext).existsVdiskEntryAndContents(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 更据文件路径更新打开时间
	 * @param localPath
	 * @param localOpenTime
	 */
	public void updateLocalFileOpenTime(String localPath, String localOpenTime) {
		SQLLocalFileTable.getInstance(sContext).updateLocalFileOpenTime(localPath, localOpenTime);
	}
	
	/**
	 * 更据文件路径更新状态
	 * @param localPath
	 * @param state
	 */
	public void updateLocalFileState(String localPath, String state) {
		SQLLocalFileTable.getInstance(sContext).updateLocalFileState(localPath, state);
	}
	
	
	//离线文件表
	public boolean insertLocalFile(LocalFileInfo localFileInfo) {
		return SQLLocalFileTable.getInstance(sContext).insertLocalFile(localFileInfo);
	}
	
	/**
	 * 批量插入. 事务处理
	 */
	public boolean insertLocalFiles(ArrayList<LocalFileInfo> fileList) {
		mDb.beginTransaction();
        try {
        	for(LocalFileInfo localFile : fileList){
        		insertLocalFile(localFile);
			}
        	mDb.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally{
			mDb.endTransaction();
		}
		return true;
	}
	
	/**
	 * 清除表中某来源的数据
	 * 
	 * @param source
	 * @return
	 */
	public boolean cleanCurrentUserLocalFile(String source) {
		return SQLLocalFileTable.getInstance(sContext).cleanCurrentUserLocalFile(source);
	}
	
	/**
	 * 获取某来源的所有离线文档记录
	 * @param source
	 * @return  List<LocalFileInfo>
	 */
	public List<LocalFileInfo> getLocalFiles(String source) {
		return SQLLocalFileTable.getInstance(sContext).getLocalFiles(source);
	}
	
	/**
	 * 根据本地路径删除离线文档数据
	 * @param localPath
	 * @return
	 */
	public boolean deleteLocalFile(String localPath) {
		return SQLLocalFileTable.getInstance(sContext).deleteLocalFile(localPath);
	}
	
	/**
	 * 删除某来源的所有离线文档
	 * @param source
	 * @return
	 */
	public boolean deleteLocalFiles(String source) {
		return SQLLocalFileTable.getInstance(sContext).deleteLocalFiles(source);
	}

	/**
	 * 某离线文档是否已存在
	 * @param filename
	 * @param md5
	 * @param sha1
	 * @return
	 */
	public boolean existsLocalFile(String filename, String md5, String sha1){
		return SQLLocalFileTable.getInstance(sContext).existsLocalFile(filename, md5, sha1);
	}
	
	/**
	 * 获取某离线文档信息
	 * @param filename
	 * @param source
	 * @param md5
	 * @param sha1
	 * @return
	 */
	public LocalFileInfo getLocalFile(String filename, String source, String md5, String sha1) {
		return SQLLocalFileTable.getInstance(sContext).getLocalFile(filename, source, md5, sha1);
	}
	/**
	 * 获取下载文档信息
	 * @return DownloadEntry
	 */
	public DownloadEntry getDownloadEntry(String name, String md5, int state) {
		return SQLDownloadTable.getInstance(sContext).getDownloadEntry(name, md5, state);
	}
	/**
	 * 获取下载文档信息
	 * @return DownloadEntry
	 */
	public DownloadEntry getDownloadEntry(String path) {
		return SQLDownloadTable.getInstance(sContext).getDownloadEntry(path);
	}
	/**
	 * 获取离线下载队列任务数
	 */
	public int getDownloadEntryCount() {
		return SQLDownloadTable.getInstance(sContext).getDownloadEntryCount();
	}
	
	/**
	 * 获取所有下载任务
	 * @return
	 */
	public List<DownloadEntry> getAllDownloadEntries() {
		return SQLDownloadTable.getInstance(sContext).getAllDownloadEntries();
	}
	/**
	 * 获取某状态的下载任务
	 * @return
	 */
	public List<DownloadEntry> getDownloadEntries(int state) {
		return SQLDownloadTable.getInstance(sContext).getDownloadEntries(state);
	}
	
	/**
	 * 插入下载任务
	 * @param downloadEntry
	 * @return
	 */
	public boolean insertDownloadEntry(DownloadEntry downloadEntry) {
		return SQLDownloadTable.getInstance(sContext).insertDownloadEntry(downloadEntry);
	}
	
	public boolean updateDownloadEntry(DownloadEntry downloadEntry) {
		return SQLDownloadTable.getInstance(sContext).updateDownloadEntry(downloadEntry);
	}
	
	public boolean updateDownloadEntryEtag(DownloadEntry downloadEntry, String eTag){
		return SQLDownloadTable.getInstance(sContext).updateDownloadEntryEtag(downloadEntry, eTag);
	}
	/**
	 * 提交下载新版本时更新
	 * @param downloadEntry
	 * @return
	 */
	public boolean updateDownloadEntryForUpdate(DownloadEntry downloadEntry) {
		return SQLDownloadTable.getInstance(sContext).updateDownloadEntryForUpdate(downloadEntry);
	}
	
	/**
	 * 批量更新，用事务处理
	 * @param downloadEntries
	 * @return
	 */
	public boolean batchUpdateDownloadEntry(List<DownloadEntry> downloadEntries) {
		// The same pattern as the other batch methods: a false from updateDownloadEntry leaves the
		// batch committed, while an exception aborts it. A list of 5 entries with one throwing
		// leaves none of the 5 updates applied.
		try {
			mDb.beginTransaction();
	        for (DownloadEntry downloadEntry : downloadEntries) {
	        	updateDownloadEntry(downloadEntry);
	        }
	        mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			mDb.endTransaction();
		}
        return true;
	}
	
	public boolean existsDownloadEntry(String path){
		return SQLDownloadTable.getInstance(sContext).existsDownloadEntry(path);
	}
	
	public boolean deleteDownloadEntry(String vDiskPath){
		return SQLDownloadTable.getInstance(sContext).deleteDownloadEntry(vDiskPath);
	}
	
	/**
	 * Each entry is deleted by its pathOrCopyRef value, the same key deleteDownloadEntry takes as
	 * vDiskPath.
	 */
	public boolean batchDeleteDownloadEntry(List<DownloadEntry> downloadEntries){
		try {
			mDb.beginTransaction();
	        for (DownloadEntry downloadEntry : downloadEntries) {
	        	deleteDownloadEntry(downloadEntry.pathOrCopyRef);
	        }
	        mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			mDb.endTransaction();
		}
        return true;
	}
	
	/**
	 * 删除某状态的下载文档信息
	 * @param state
	 * @return
	 */
	public boolean deleteDownloadEntries(int state) {
		return SQLDownloadTable.getInstance(sContext).deleteDownloadEntries(state);
	}

    //Upload table
    public boolean insertUploadTask(UploadTask uploadTask) {
    	return SQLUploadTable.getInstance(sContext).insertUploadTask(uploadTask);
    }
    
    /**
     * 历史上传
     * @param uploadTask
     * @return
     */
    public boolean insertRecentUploadTask(UploadTask uploadTask) {
		return SQLRecentUploadTable.getInstance(sContext).insertRecentUploadTask(uploadTask);
	}
    
    public void clearRecentUploadTable() {
    	SQLRecentUploadTable.getInstance(sContext).clearRecentUploadTable();
    }
    
    /**
     * 删除最近上传记录中的条目
     * @param entry
     */
    public void deleteUploadedEntry(UploadedEntry entry) {
    	SQLRecentUploadTable.getInstance(sContext).deleteUploadedEntry(entry);
    }

    public void updateUploadTable(UploadTask uploadTask) {
    	SQLUploadTable.getInstance(sContext).updateUploadTable(uploadTask);
    }

    
    public void uploadPauseAll() {
    	SQLUploadTable.getInstance(sContext).uploadPauseAll();
    }
    
    /**
     * Every task is updated inside one transaction on mDb. The "update error!" log and false
     * result happen only when an exception is thrown.
     */
    public boolean batchUpdateUploadTable(List<UploadTask> uploadTask){
    	try {
			mDb.beginTransaction();
	        for (UploadTask task : uploadTask) {
	        	updateUploadTable(task);
	        }
	        mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "update error!");
			return false;
		} finally{
			mDb.endTransaction();
		}
        return true;
    }

    public Cursor selectAllUploadTask() {
    	return SQLUploadTable.getInstance(sContext).selectAllUploadTask();
    }
    
    public Cursor selectRecentUploadTask() {
		return SQLRecentUploadTable.getInstance(sContext).selectRecentUploadTask();
	}
    
    /**
     * LAST_INSERT_ROWID is per connection, so this returns the rowid of the latest successful
     * insert on mDb, or 0 if there was none. The cursor is already moved to its single row, and
     * the caller must read column 0 and close it.
     */
    public Cursor selectLastRecord() {
    	
    	String sql = "SELECT LAST_INSERT_ROWID()";
    	Cursor c = mDb.rawQuery(sql, null);
    	c.moveToFirst();
    	return c;
    }
    
    public Cursor selectUploadUnfinishedObject(){
    	return SQLUploadTable.getInstance(sContext).selectUploadUnfinishedObject();
    }
    
    public Cursor selectUploadWorkingObject(){
    	return SQLUploadTable.getInstance(sContext).selectUploadWorkingObject();
    }
    
	public Cursor selectUploadWaitingObject(){
    	return SQLUploadTable.getInstance(sContext).selectUploadWaitingObject();
    }
	
	public Cursor selectUploadErrorObject(){
    	return SQLUploadTable.getInstance(sContext).selectUploadErrorObject();
    }
	
	public Cursor selectUploadPausedObject(){
	   	return SQLUploadTable.getInstance(sContext).selectUploadPausedObject();
	}
	
	public boolean deleteUploadUnfinishedObject(){
	   	return SQLUploadTable.getInstance(sContext).deleteUploadUnfinishedObject();
	}

    public void clearUploadingList() {
    	SQLUploadTable.getInstance(sContext).clearUploadingList();
    }

    public boolean deleteRecordById(int id) {
    	return SQLUploadTable.getInstance(sContext).deleteRecordById(id);
    }

    /**
     * 根据id更记录中的状态
     */
    public boolean updateRecordById(String id) {
    	return SQLUploadTable.getInstance(sContext).updateRecordById(id);
    }
    
    /**
     * 清理所有的或某父类的分类数据
     * @param pId
     */
    public void clearHotFileCates(int pId){
    	SQLHotFileCateTable.getInstance(sContext).clearHotFileCates(pId);
    }
    
    public boolean insertHotFileCate(HotFileCategory hotFileCategory){
    	return SQLHotFileCateTable.getInstance(sContext).insertHotFileCate(hotFileCategory);
	}
    
    /**
     * True when at least one category row exists at any level, because the unfiltered query is
     * used.
     */
    public boolean isHotFileCateTableInited(){
    	return selectHotFileCate().size() == 0?false:true;
    }
    
    /**
     * Passing null for both filters asks the table helper for every category.
     */
    public List<HotFileCategory> selectHotFileCate(){
    	return selectHotFileCate(null, null);
	}
    
    /**
     * The numeric parent id is turned into a string because the shared query takes string filters.
     */
    public List<HotFileCategory> selectHotFileCateByPid(int pId){
    	return selectHotFileCate(String.valueOf(pId), null);
	}
    
    /**
     * Returns the first match for the id, or null when the helper gives back null or an empty
     * list.
     */
    public HotFileCategory selectHotFileCateById(String id){
    	List<HotFileCategory> list = selectHotFileCate(null,id);
    	return (list == null || list.isEmpty())? null : list.get(0);
	}
    
	private List<HotFileCategory> selectHotFileCate(String pId, String id) {
		return SQLHotFileCateTable.getInstance(sContext).selectHotFileCate(pId, id);
	}
	
	public String readUploadFileInfo(String account, String requestId) {
		return SQLUploadSessionTable.getInstance(sContext).readUploadFileInfo(account, requestId);
	}
	
	public String readBackupFileInfo(String account, String requestId) {
		return SQLBackupSessionTable.getInstance(sContext).readBackupFileInfo(account, requestId);
	}
	
	public boolean updateUploadFileInfo(String account, String requestId, String serStr) {
		return SQLUploadSessionTable.getInstance(sContext).updateUploadFileInfo(account, requestId, serStr);
	}
	
	public boolean updateBackupFileInfo(String account, String requestId, String serStr) {
		return SQLBackupSessionTable.getInstance(sContext).updateBackupFileInfo(account, requestId, serStr);
	}
	
	public void deleteUploadFileInfo(String account){
		SQLUploadSessionTable.getInstance(sContext).deleteUploadFileInfo(account);
	}
	
	public void deleteBackupFileInfo(String account){
		SQLBackupSessionTable.getInstance(sContext).deleteBackupFileInfo(account);
	}
	
	public ArrayList<FansInfo> getRecentContactList() {
		return SQLRecentContactTable.getInstance(sContext).getRecentContactList();
	}

	public boolean updateRecentContactList(FansInfo info) {
		return SQLRecentContactTable.getInstance(sContext).updateRecentContactList(info);
	}
	
	public void deleteRecentContact(FansInfo info) {
		SQLRecentContactTable.getInstance(sContext).deleteRecentContact(info);
	}
	
	
	//备份任务表
	public boolean insertBackupSuccessData(String fileName, String filePath, long fileSize, int type) {
		return SQLBackupTaskTable.getInstance(sContext).insertBackupSuccessData(fileName, filePath, fileSize, type);
	}
	
	public boolean updateBackupFailedData(UploadTask uploadTask) {
		return SQLBackupTaskTable.getInstance(sContext).updateBackupFailedData(uploadTask);
	}
	
	public Cursor selectBackupTaskData(int type){
		return SQLBackupTaskTable.getInstance(sContext).selectBackupTaskData(type);
	}
	
	public Cursor selectBackupFailedData(int type){
		return SQLBackupTaskTable.getInstance(sContext).selectBackupFailedData(type);
	}

	
	//WiFi传书表
	public boolean updateWiFiHistoryRecord(HistoryRecord record) {
		return SQLWiFiHistoryTable.getInstance(sContext).updateHistoryRecord(record);
	}
	
	public void clearWiFiHistoryRecord() {
		SQLWiFiHistoryTable.getInstance(sContext).clearHistoryRecord();
	}
	
	/**
	 * The ctx argument goes to getHistoryRecords, while the table singleton itself is still built
	 * with the stored context.
	 */
	public ArrayList<HistoryRecord> getWiFiHistoryRecords(Context ctx, int mType) {
		return SQLWiFiHistoryTable.getInstance(sContext).getHistoryRecords(ctx, mType);
	}

	public void deleteWiFiHistoryRecord(String filePath) {
		SQLWiFiHistoryTable.getInstance(sContext).deleteHistoryRecord(filePath);
	}
	

	/**
	 *  判断数据库中是否存在某表
	 *  @param tableName 表名 
	 *  @return  true：存在；false：不存在
	 */
	public boolean tableIsExist(String tableName){
		boolean result = false;
	    if(tableName == null){
	        return false;
	    }
	    Cursor cursor = null;
	    try {
	        SQLiteDatabase db = getReadableDatabase(DB_PASSOWRD);
	        String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
	        cursor = db.rawQuery(sql, new String[]{tableName.trim()});
	        if(cursor.moveToNext()){
	            int count = cursor.getInt(0);
	            if(count > 0){
	            	result = true;
	            }
	        }
	 
	    } catch (Exception e) {
	    } finally {
	        if(null != cursor) {
	            cursor.close();
	        }
	    }
	    return result;
	}
	
    /**
     * Column order matters: copySourceTableToTargetTable reads these by index 0 to 6.
     */
    String[] source_up_columns = {
    		"filename", 
    		"filepath",
    		"ctime",
    		"state",
    		"filesize",
    		"fileprogress",
    		"uid"
    };
	/**
	 * 将旧上传表up_table中的数据迁移到上传表，然后删除旧表
	 */
	public void copySourceTableToTargetTable() {
		// Each row of up_table is copied into the upload table through one ContentValues object
		// that is reused per row. Each pass overwrites the same eight keys, so no value leaks from
		// one row to the next. The extra path column is always "/". All seven source columns are
		// read as strings whatever their stored type. Example: a row with filename, filepath,
		// ctime, state, filesize, fileprogress and uid becomes one new row with those seven values
		// plus path "/".
		mDb.beginTransaction();
		Cursor cursor = null;
		String sourceTable = "up_table";
		try {
			// If up_table does not exist this query throws. The empty catch swallows it, and the
			// transaction ends without success, so nothing is inserted or dropped.
			cursor =  mDb.query(sourceTable, source_up_columns, null, null, null, null, null);
			ContentValues values = new ContentValues();
			while(cursor.moveToNext()){
				values.put(source_up_columns[0], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[0])));
				values.put(source_up_columns[1], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[1])));
				values.put("path", "/");
				values.put(source_up_columns[2], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[2])));
				values.put(source_up_columns[3], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[3])));
				values.put(source_up_columns[4], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[4])));
				values.put(source_up_columns[5], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[5])));
				values.put(source_up_columns[6], cursor.getString(cursor.getColumnIndexOrThrow(source_up_columns[6])));
				SQLUploadTable.getInstance(sContext).insert(values);
			}
			mDb.setTransactionSuccessful();
			// The drop runs after the transaction is marked successful but before endTransaction,
			// so it commits together with the copied rows. An exception here is swallowed and the
			// copied rows are still committed.
			mDb.execSQL("DROP TABLE IF EXISTS " + sourceTable);
		} catch (Exception e) {
		} finally {
			if(cursor != null) cursor.close();
			mDb.endTransaction();
		}
	}
	
	/**
	 * Description: 删除在线阅读的历史记录
	 */
	public void deleteVDiskOnlinePreviewData() {
	 	String sql ="DELETE FROM "+ VDISK_ONLINE_PREVIEW_TABLE;
		try {
			mDb.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 插入一条在线阅读记录
	 * @param
	 * @return 插入是否成功，true：成功；false：不成功
	 */
	public boolean insertVdiskOnlineData(String ref, int count){
		return SQLOnlineReaderTable.getInstance(sContext).insertVdiskOnlineData(ref, count);
	}
	
	/**
	 * 更新在线阅读进度
	 * @param
	 * @return void
	 */
	public void updateVdiskOnlineData(String ref, int position){
		SQLOnlineReaderTable.getInstance(sContext).updateVdiskOnlineData(ref, position);
	}
	
	//清空阅读进度信息。
	public void resetVdiskOnlineData() {
		SQLOnlineReaderTable.getInstance(sContext).resetVdiskOnlineData();
	}	
	
	/**
	 * 查询某个电子书的进度信息
	 * @param
	 * @return
	 * @throws IllegalArgumentException
	 */
	public Integer[] selectVdiskOnlineData(String ref) throws IllegalArgumentException{
		return SQLOnlineReaderTable.getInstance(sContext).selectVdiskOnlineData(ref);
	}

	//setting table
    public String getSettingValue(String key, String defaultValue) {
	    return SQLSettingTable.getInstance(sContext).getSettingValue(key, defaultValue);
    }

    public void setSettingValue(String key, String value) {
	    SQLSettingTable.getInstance(sContext).setSettingValue(key, value);
    }

    public void resetBackupSettings() {
	    SQLSettingTable.getInstance(sContext).resetBackupSettings();
    }
    
    //searchHistory
    public Cursor getSearchHistoryAll(int limitCount, String searchSource){
    	return SQLSearchHistoryTable.getInstance(sContext).getSearchHistoryList(limitCount, searchSource);
    }
    
    /**
	 * 插入或更新搜索记录中的一条记录
	 * @param 
	 * @return true：成功；false：不成功
	 */    
    public boolean insertOrUpdateSearchHistory(String searchText, String searchSource){
    	return SQLSearchHistoryTable.getInstance(sContext).insertOrUpdateSearchHistoryData(searchText, searchSource);
    }
	
	/**
	 * 清空某来源的搜索历史记录
	 */		
    public void clearSearchHistoryRecordBySource(String searchSource){
    	SQLSearchHistoryTable.getInstance(sContext).clearHistoryDataBySource(searchSource);
    }

}
