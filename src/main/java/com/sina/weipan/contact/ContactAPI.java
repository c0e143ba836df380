/*
 * Backs up the device's contacts to the server and restores them, and reports the latest server
 * backup revision. GetDefaultAccountNameAndType finds the contacts account by inserting and
 * deleting a throwaway raw contact, and caches the result in shared preferences. getAccountType
 * reads that cache and probes only when it is empty. getLocalNum uses the cached type to count
 * local contacts, and upload sends that count along with the file. download writes into external
 * storage, and initContactRevision reports its outcome to a Handler through the codes below.
 */
package com.sina.weipan.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.sina.utils.Constants;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.Event;
import com.sina.weipan.server.VDiskEngine;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.ProgressListener;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactAPI {

	/**
	 * 备份通讯录文件名
	 */
	public final static String CONTACT_CACHE_PATH = "/vdisk.contact.backup.vcf";
	
	public final static String CONTACT_PREF = "vdisk_contact";
	/**
	 * 备份通讯录获取服务器的操作时间
	 */
	public final static String CONTACT_TAG_OPERATION_TIME = "operation_time";
	
	/**
	 * Message codes for callers' handlers; in this class only the GET_REVISIONS_* pair is actually
	 * sent, by initContactRevision.
	 */
	public static final int BACKUP_SUCCEED = 0X0;
	public static final int BACKUP_FAILED = 0X1;
	public static final int RECOVER_SUCCEED = 0X2;
	public static final int RECOVER_FAILED = 0X3;
	public static final int GET_REVISIONS_SUCCEED = 0X4;
	public static final int GET_REVISIONS_FAILED = 0X5;
	
	/**
	 * 在通讯录数据库下面获取当前使用的默认账户名和账户类型
	 * 
	 * @param context
	 * @return
	 */
	public static String[] GetDefaultAccountNameAndType(Context context) {
		String accountType = "";
		String accountName = "";
		// Both slots stay null if the batch fails or yields a null uri, because the method returns
		// before filling them.
		String[] accountInfo = new String[2];
		long id = 0;

		Uri uri = null;

		ContentProviderResult[] results = null;

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Inserts a raw contact with no account given, so the account the provider stores on it
		// can be read back below; the row is deleted again afterwards.
		ops.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.ACCOUNT_TYPE, null).build());

		try {
			results = context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ops.clear();
		}

		// When applyBatch threw, results is null and nothing is cached, so a later getAccountType
		// call will probe again.
		if (results != null) {
			// There is one operation, so one result; a null uri returns early, before any query or
			// delete.
			for (ContentProviderResult result : results) {
				uri = result.uri;

				if (uri == null) {
					return accountInfo;
				} else {
					id = ContentUris.parseId(uri);
				}
			}

			Cursor cur = context.getContentResolver().query(
					RawContacts.CONTENT_URI,
					new String[] { RawContacts.ACCOUNT_TYPE,
							RawContacts.ACCOUNT_NAME },
					RawContacts._ID + "=?",
					new String[] { String.valueOf(id) }, null);

			if (cur != null && cur.moveToFirst()) {
				// The loop breaks at once, so only the first matching row is read.
				while (cur.isAfterLast() == false) {
					accountType = cur.getString(cur
							.getColumnIndex(RawContacts.ACCOUNT_TYPE));
					accountName = cur.getString(cur
							.getColumnIndex(RawContacts.ACCOUNT_NAME));
					break;
				}
			}

			// Runs even when the cursor was empty, so the throwaway row is removed either way.
			try {
				context.getContentResolver().delete(uri, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cur != null && !cur.isClosed()) {
				cur.close();
			}

			Logger.i("Contact", "accountType=="
					+ accountType);
			Logger.i("Contact", "accountName=="
					+ accountName);
			
			// Fallback type and name used only for one device model on one release when the
			// provider reports nulls.
			if (accountType == null || accountName == null) {
				Logger
						.d("Contact", Build.MODEL + ";"
								+ Build.VERSION.RELEASE);
				if ("LT26ii".equals(Build.MODEL)
						&& "4.0.4".equals(Build.VERSION.RELEASE)) {
					accountType = "com.sonyericsson.localcontacts";
					accountName = "Phone contacts";
				}
			}
			accountInfo[0] = accountType;
			accountInfo[1] = accountName;
			// String.valueOf turns a null into the text "null"; getAccountType then finds a
			// non-null cached value and does not probe again.
			final SharedPreferences pfr = context.getSharedPreferences(
					Constants.VDISK_CONTACT_PREFS,
					Context.MODE_MULTI_PROCESS);
			pfr.edit()
					.putString(Constants.PREFS_DEFAULT_ACCOUNT_TYPE,
							String.valueOf(accountType))
					.putString(Constants.PREFS_DEFAULT_ACCOUNT_NAME,
							String.valueOf(accountName)).commit();
		}
		return accountInfo;
	}

	/**
	 * 备份通讯录至服务器
	 * 
	 * @param context
	 * @param file
	 * @throws FileNotFoundException
	 * @throws VDiskException
	 */
	public static void upload(Context context, File file,
			final ContactBackupActivity.TaskCallBack callBack)
			throws FileNotFoundException, VDiskException {

		// Opened before the try, so a missing file throws FileNotFoundException without an upload;
		// once opened, the stream is closed whatever the upload does.
		FileInputStream fis = new FileInputStream(file);

		try {
		VDiskAPI<VDiskAuthSession> api = VDiskEngine.getInstance(context).getApi(context);

		// The local contact count travels with the file; progress is forwarded only when a
		// callback was given.
		api.putContactFile(fis, file.length(), getLocalNum(context), new ProgressListener() {
			@Override
			public void onProgress(long progress, long total) {
				if(null != callBack){
					callBack.publishProgressToTask(progress, total);
				}
			}

			@Override
			public long progressInterval() {
				return super.progressInterval();
			}
		});
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 恢复服务器上的通讯录
	 * 
	 * @param context
	 * @throws VDiskException
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings("resource")
	public static void download(Context context) throws VDiskException,
			FileNotFoundException {

		VDiskAPI<VDiskAuthSession> api = VDiskEngine.getInstance(context).getApi(context);

		final String folderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + "sina/vdisk";
		String filePath = folderPath + CONTACT_CACHE_PATH;
		// The returned file's path is checked below for a ".vdisktemp" suffix after the download.
		File newFile = api.createDownloadDirFile(filePath);
		FileOutputStream outputStream = new FileOutputStream(newFile);

		try {
		api.getContact(outputStream, newFile, new ProgressListener() {
			@Override
			public void onProgress(long progress, long total) {
			}
		}, new DownloadEntry());
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
		
		String pathString = newFile.getAbsolutePath();
		
		// Example: ".../sina/vdisk/vdisk.contact.backup.vcf.vdisktemp" is renamed to
		// ".../sina/vdisk/vdisk.contact.backup.vcf"; the boolean that renameTo returns is not
		// checked.
		if(pathString.endsWith(".vdisktemp")){
			int length = pathString.length() - ".vdisktemp".length();
			pathString = pathString.substring(0, length);
			Logger.d("ContactAPI", "contact file path-->" + pathString);
			newFile.renameTo(new File(pathString));
		}
	}

	/**
	 * 获取登录设备中最新通讯录(本地通讯录)的条目数(包括电话本和sim卡)
	 * 
	 * @param context
	 * @return maxlen 本地联系人人数
	 */
	public static long getLocalNum(Context context) {
		Cursor allContacts = null;
		String account_type = null;
		long maxlen = 0l;
		try {
			account_type = getAccountType(context);
			// Counts raw contacts that are not deleted and whose type matches the cached default
			// or is null; the type goes through String.valueOf, so a null matches only the literal
			// text "null".
			String whereString = "(account_type = ? or account_type is null)"
					+ " AND deleted = 0";
			allContacts = context.getContentResolver().query(
					RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					whereString,
					new String[] { String.valueOf(account_type) }, null);
			if (allContacts == null) {
				Logger.d("allContacts", "allContacts is null");
				maxlen = 0;
			} else {
				maxlen = allContacts.getCount();
				Logger.d("allContacts", "maxlen:" + maxlen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (allContacts != null) {
					allContacts.close();
				}
			} catch (Exception e) {
			}
		}

		return maxlen;
	}

	public static String getAccountType(Context context) {
		final SharedPreferences pfr = context.getSharedPreferences(
				Constants.VDISK_CONTACT_PREFS,
				Context.MODE_MULTI_PROCESS);
		String accounType = pfr.getString(
				Constants.PREFS_DEFAULT_ACCOUNT_TYPE, null);
		Logger.d("Contact", "accounType:" + accounType);
		if (accounType == null) {
			accounType = GetDefaultAccountNameAndType(context)[0];
		}
		return accounType;

	}

	/**
	 * Does the network call on a new thread and reports only through the handler, so the caller
	 * must not expect a result on return.
	 */
	public static void initContactRevision(final Handler handler, final Context context) {
		new Thread() {
			@Override
			public void run() {
				try {
					VDiskAPI<VDiskAuthSession> mApi = VDiskEngine.getInstance(context).getApi(context);
					List<VDiskAPI.VDiskEntry> historyVersion = mApi.getContactRevisions();
					if (historyVersion == null) {
						handler.sendEmptyMessage(GET_REVISIONS_FAILED);
						return;
					}
					try {
						// Takes the first entry; an empty list or a non-numeric extInfo lands in
						// the catch and sends GET_REVISIONS_FAILED. On success arg1 holds the
						// parsed extInfo and obj holds the modified value.
						VDiskAPI.VDiskEntry rlt = historyVersion.get(0);
						Message msg = new Message();
						msg.arg1 = Integer.parseInt(rlt.extInfo);
						msg.obj = rlt.modified;
						msg.what = GET_REVISIONS_SUCCEED;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(GET_REVISIONS_FAILED);
					}
				} catch (VDiskException e) {
					e.printStackTrace();
					Event event = VDiskEngine.updateEvent(context, e, null);
					int errcode = event.errCode;
					// A 404-prefixed error code means there is no backup yet, so no failure is reported
					if (String.valueOf(errcode).length() >= 3) {
						// Example: errCode 40401 gives "404", so nothing is sent; 50001 gives
						// "500" and sends failure; a code of one or two digits always sends
						// failure.
						if (Integer.parseInt(String.valueOf(errcode).substring(
								0, 3)) != 404) {
							handler.sendEmptyMessage(GET_REVISIONS_FAILED);
						}
					} else {
						handler.sendEmptyMessage(GET_REVISIONS_FAILED);
					}
				}
			}
		}.start();
	}
}
