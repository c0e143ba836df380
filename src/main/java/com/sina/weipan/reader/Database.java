/*
 * Stores reading state in a local SQLite database with two tables. read_pos_mark holds saved read
 * positions, keyed by path plus the path's md5Hex value. The bookmark table holds any number of
 * bookmarks per file, each with its text and creation time. Each Database object owns its own
 * DatabaseHelper, which opens the connection on the first query and creates or upgrades the
 * schema; close releases it.
 */
package com.sina.weipan.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sina.vdisk2.reader.Md5Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Database {
	private static final String TAG = Database.class.getSimpleName();

	private static final int VERSION = 3;
	private static final String DB_NAME = "reader.db";
	private static final String TABLE_READ_POS_MARK = "read_pos_mark";

	private DatabaseHelper mHelper;

	public Database(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public void close() {
		mHelper.close();
	}

	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("DROP TABLE IF EXISTS read_pos_mark");
			db.execSQL("CREATE TABLE read_pos_mark (" + "file_path TEXT, " + "mark_pos INTEGER, " + "md5 TEXT);");

			db.execSQL("DROP TABLE IF EXISTS bookmark");
			db.execSQL("CREATE TABLE if not exists bookmark " + "(file_path TEXT, position INTEGER, content TEXT, add_time INTEGER, extra TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the step from 2 to 3 is handled: it recreates the bookmark table, discarding
			// stored bookmarks, while read_pos_mark is kept. Any other version pair changes
			// nothing.
			if (oldVersion == 2 && newVersion == 3) {
				db.execSQL("DROP TABLE IF EXISTS bookmark");
				db.execSQL("CREATE TABLE if not exists bookmark " + "(file_path TEXT, position INTEGER, content TEXT, add_time INTEGER, extra TEXT)");
			}
		}
	}

	public long getMarkPos(String path) {
		long markPos = -1;
		// If hashing throws, the exception is ignored and the query runs with the fallback value.
		String md5 = "";
		try {
			md5 = Md5Util.md5Hex(path);
		} catch (Exception e) {
		}

		try {
			Cursor c = mHelper.getReadableDatabase().query(TABLE_READ_POS_MARK, new String[] { "mark_pos" }, "file_path=? AND md5=?", new String[] { path, md5 }, null, null,
					null);
			// Returns -1 when no row matches or the query throws; with several matching rows, only
			// the first one the cursor returns is read.
			if (c.getCount() > 0) {
				c.moveToNext();
				markPos = c.getLong(0);
			}
			c.close();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		return markPos;
	}

	public long addMark(String path, long pos) {
		ContentValues cv = new ContentValues();
		cv.put("file_path", path);
		cv.put("mark_pos", pos);
		String md5 = "";
		try {
			md5 = Md5Util.md5Hex(path);
		} catch (Exception e) {
		}
		cv.put("md5", md5);
		long result = -1;
		try {
			// Inserts a new row on every call, even when one already exists for the path; it
			// returns insert's result, or -1 if an exception is caught.
			result = mHelper.getWritableDatabase().insert(TABLE_READ_POS_MARK, null, cv);
		} catch (Exception e) {
		}
		return result;
	}

	public void removeMark(String path) {
		// Matches on file_path alone, so the md5 column is not checked here or in updateMark.
		mHelper.getWritableDatabase().delete(TABLE_READ_POS_MARK, "file_path=?", new String[] { path });
	}

	public void updateMark(String path, long pos) {
		ContentValues cv = new ContentValues();
		cv.put("mark_pos", pos);
		mHelper.getWritableDatabase().update(TABLE_READ_POS_MARK, cv, "file_path=?", new String[] { path });
	}

	public List<BookMark> getBookMarks(String path) {
		List<BookMark> ret = new ArrayList<BookMark>();
		// No ordering clause is given, so rows come back in whatever order the query yields.
		Cursor c = mHelper.getReadableDatabase().query("bookmark", null, "file_path = ?", new String[] { path }, null, null, null);
		while (c.moveToNext()) {
			BookMark b = new BookMark();
			b.filePath = c.getString(c.getColumnIndex("file_path"));
			b.position = c.getInt(c.getColumnIndex("position"));
			b.content = c.getString(c.getColumnIndex("content"));
			b.addTime = c.getLong(c.getColumnIndex("add_time"));

			ret.add(b);
		}
		c.close();
		return ret;
	}

	public void addBookMark(String path, int position, String content) {
		ContentValues cv = new ContentValues();
		cv.put("file_path", path);
		cv.put("position", position);
		cv.put("content", content);
		cv.put("add_time", new Date().getTime());
		mHelper.getWritableDatabase().insert("bookmark", null, cv);
	}

	public void delBookMark(String path, int position) {
		// Removes every bookmark of the file at that exact position, duplicates included; the
		// position is bound as text, which SQLite converts to a number when comparing it with the
		// INTEGER column.
		mHelper.getWritableDatabase().delete("bookmark", "file_path = ? AND position = ?", new String[] { path, String.valueOf(position) });
	}

	public boolean isBookmark(String path, long position) {
		Cursor c = mHelper.getReadableDatabase().query("bookmark", null, "file_path = ? AND position = ?", new String[] { path, String.valueOf(position) }, null, null, null);
		boolean ret = c.getCount() > 0;
		c.close();
		return ret;
	}
}
