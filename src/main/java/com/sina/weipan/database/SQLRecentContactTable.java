/*
 * Keeps a list of recently used contacts for each owner. Each row holds the contact's uid, screen
 * name and profile image URL, plus the owner's uid in the user column. updateRecentContactList
 * moves a contact to the newest position and evicts the oldest once the owner has ten rows.
 * getRecentContactList reads the newest five back as FansInfo items, and deleteRecentContact drops
 * one contact. The autoincrement _id order stands for recency, so the delete-then-insert in
 * updateRecentContactList is what marks a contact as most recent.
 */
package com.sina.weipan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLRecentContactTable extends SQLTable {

	private static final String TABLE_NAME = "recent_contacts_table";
	/**
	 * Cap on stored contacts per owner; getRecentContactList shows half of this number.
	 */
	private static final int SAVED_RECENT_CONTACT_SIZE = 10;

	public static final class Columns {
		public static final String RECENT_CONTACT_UID = "uid";
		public static final String RECENT_CONTACT_SCREEN_NAME = "screen_name";
		public static final String RECENT_CONTACT_PROFILE_IMAGE_URL = "profile_image_url";
		public static final String RECENT_CONTACT_CURRENT_URSER = "user";

	}

	public SQLRecentContactTable(Context context) {
		super(context);
	}

	private static final class Holder {
		public static SQLRecentContactTable INSTANCE = null;
	}

	/**
	 * Same lazy singleton as the other tables: the Context from the first call is the one kept.
	 */
	public static synchronized SQLRecentContactTable getInstance(Context context) {
		if (Holder.INSTANCE == null) {
			Holder.INSTANCE = new SQLRecentContactTable(context);
		}
		
		return Holder.INSTANCE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getIndexName() {
		return null;
	}

	@Override
	protected String getUniqueIndex() {
		return null;
	}

	@Override
	protected Map<String, String> getColumnMapping() {

		Map<String, String> columnMap = new LinkedHashMap<String, String>();

		columnMap.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
		// uid
		columnMap.put(Columns.RECENT_CONTACT_UID, "TEXT");
		// screen_name
		columnMap.put(Columns.RECENT_CONTACT_SCREEN_NAME, "TEXT");
		// profile_image_url
		columnMap.put(Columns.RECENT_CONTACT_PROFILE_IMAGE_URL, "TEXT");
		// user
		columnMap.put(Columns.RECENT_CONTACT_CURRENT_URSER, "TEXT");

		return columnMap;
	}

	@Override
	protected String[] getColumnArray() {

		return new String[] { "_id", Columns.RECENT_CONTACT_UID,
				Columns.RECENT_CONTACT_SCREEN_NAME,
				Columns.RECENT_CONTACT_PROFILE_IMAGE_URL,
				Columns.RECENT_CONTACT_CURRENT_URSER };
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder) {
		return super.query(selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder, String limit) {
		return super.query(selection, selectionArgs, sortOrder, limit);
	}

	@Override
	public long replace(ContentValues values) {
		return super.replace(values);
	}

	@Override
	public int update(ContentValues values, String where, String[] whereArgs) {
		return super.update(values, where, whereArgs);
	}

	@Override
	public long insert(ContentValues values) {
		return super.insert(values);
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		return super.delete(selection, selectionArgs);
	}

	public ArrayList<FansInfo> getRecentContactList() {
		ArrayList<FansInfo> recentContactList = new ArrayList<FansInfo>();
		Cursor cursor = null;
		try {
			String whereClause = Columns.RECENT_CONTACT_CURRENT_URSER + " =? ";
			String[] whereArgs = new String[] { User.getUid(mContext) };
			String orderBy = " _id DESC";
			// 10 / 2 gives a LIMIT of 5, so only the five newest contacts are returned even though
			// up to ten are kept.
			String limit = " " + SAVED_RECENT_CONTACT_SIZE / 2 + " ";
			cursor = query(whereClause, whereArgs, orderBy, limit);
			while (cursor.moveToNext()) {
				FansInfo item = new FansInfo();
				item.id = cursor.getString(cursor
						.getColumnIndex(Columns.RECENT_CONTACT_UID));
				item.screen_name = cursor.getString(cursor
						.getColumnIndex(Columns.RECENT_CONTACT_SCREEN_NAME));
				item.profile_image_url = cursor.getString(cursor
						.getColumnIndex(Columns.RECENT_CONTACT_PROFILE_IMAGE_URL));
				recentContactList.add(item);
			}
			return recentContactList;
		} catch (Exception e) {
			e.printStackTrace();
			return recentContactList;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public boolean updateRecentContactList(FansInfo item) {
		Cursor cursor = null;
		try {

			String whereClause = Columns.RECENT_CONTACT_UID + " =? AND "
					+ Columns.RECENT_CONTACT_CURRENT_URSER + " =? ";
			String selection = Columns.RECENT_CONTACT_CURRENT_URSER + " =? ";
			String[] selArgs = new String[] { User.getUid(mContext) };
			// Ascending _id puts the oldest contact first, which is why the uid read from the
			// first row is the candidate for eviction.
			cursor = query(selection, selArgs, " _id ASC");
			// When the owner already has 10 or more rows and the contact is not among them, the
			// oldest contact is removed to make room.
			if (cursor.moveToFirst()) {
				String currentUid = cursor.getString(cursor
						.getColumnIndex(Columns.RECENT_CONTACT_UID));
				boolean alreadyStored = false;
				// The loop scans all of the owner's rows, so alreadyStored is known before
				// eviction is decided; a null item.id never matches.
				do {
					if (item.id != null && item.id.equals(cursor.getString(cursor
							.getColumnIndex(Columns.RECENT_CONTACT_UID)))) {
						alreadyStored = true;
					}
				} while (cursor.moveToNext());
				// Example: with ten rows whose oldest uid is a and a new contact k, a is deleted
				// and k is added, leaving ten rows; if k were already stored, nothing would be
				// evicted.
				if (!alreadyStored && cursor.getCount() >= SAVED_RECENT_CONTACT_SIZE) {
					String[] uid = new String[] { currentUid,
							User.getUid(mContext) };
					delete(whereClause, uid);
				}
			}

			String[] whereArgs = new String[] { item.id, User.getUid(mContext) };
			// Any existing row for this contact and owner is removed before the insert, so the
			// fresh row gets the highest _id and sorts as the newest.
			delete(whereClause, whereArgs);
			ContentValues values = new ContentValues();
			values.put(Columns.RECENT_CONTACT_UID, item.id);
			values.put(Columns.RECENT_CONTACT_SCREEN_NAME, item.screen_name);
			values.put(Columns.RECENT_CONTACT_PROFILE_IMAGE_URL,
					item.profile_image_url);
			values.put(Columns.RECENT_CONTACT_CURRENT_URSER,
					User.getUid(mContext));
			insert(values);
			// true means only that no exception was thrown; the result of insert is not checked.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public void deleteRecentContact(FansInfo item) {
		
		// Only the current owner's entry for this contact is removed; other owners' lists are
		// untouched.
		String whereClause = Columns.RECENT_CONTACT_UID + " =? AND "
				+ Columns.RECENT_CONTACT_CURRENT_URSER + " =? ";
		String[] whereArgs = new String[] { item.id, User.getUid(mContext) };
		delete(whereClause, whereArgs);
	}
}
