/*
 * Keeps per-file reader state in the local SQLite database reader.db. The read_pos_mark table
 * holds the last reading position; the bookmark table holds positions with excerpts. A reading
 * position is keyed by file path and the file's MD5, so a lookup misses once the content changes.
 * Bookmarks are keyed by path and position only. insert never replaces an existing row, and update
 * matches on path alone. So saveReadPosition suits a file with no row yet, and updateReadPosition
 * a file that already has one.
 */
package com.sina.vdisk2.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReaderDao {
	private static final String TAG = "ReaderDao";
	
	private ReaderDbHelper dbHelper;
	
	public ReaderDao(Context context) {
		dbHelper = new ReaderDbHelper(context);
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public long getReadPosition(String filePath) {
		// If hashing fails, the lookup uses an empty md5 and finds only rows that were also saved
		// without a hash.
		String md5 = "";
		try {
			md5 = Md5Util.md5Hex(filePath);
		} catch (Exception e) {
		}
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("read_pos_mark", 
					new String[] { "mark_pos" }, 
					"file_path=? AND md5=?", 
					new String[] { filePath, md5 }, 
					null, null, null);
			try {
				// If several rows match, the first one the cursor returns is used. No match, or
				// any error, gives -1.
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					return cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		return -1;
	}
	
	public void updateReadPosition(String filePath, long position) {
		ContentValues values = new ContentValues();
		values.put("mark_pos", position);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matches on path alone, so every row for that path is updated whatever its md5, and the
		// md5 column is left as it was. A later getReadPosition on changed content therefore still
		// misses.
		db.update("read_pos_mark", values, "file_path=?", new String[]{ filePath });
	}
	
	public long saveReadPosition(String filePath, long position) {
		ContentValues values = new ContentValues();
		values.put("file_path", filePath);
		values.put("mark_pos", position);
		
		String md5 = "";
		try {
			md5 = Md5Util.md5Hex(filePath);
		} catch (Exception e) {
		}
		values.put("md5", md5);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// insert returns the new row id, or -1 on a database error; an exception also gives
			// -1.
			return db.insert("read_pos_mark", null, values);
		} catch (Exception e) {
		}
		return -1;
	}

	public boolean hasBookmark(String filePath, long currentPosition) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The position is bound as text. Because the column has INTEGER affinity, SQLite converts
		// the text before comparing, so it still equals the stored integers.
		Cursor cursor = db.query("bookmark", null, "file_path = ? AND position = ?",
				new String[] { filePath, String.valueOf(currentPosition) }, null, null, null);
		try {
			if (cursor.getCount() > 0) {
				return true;
			}
		} finally {
			cursor.close();
		}
		return false;
	}

	/**
	 * Rows come back in whatever order SQLite returns them, since no ORDER BY is given.
	 */
	public List<Bookmark> getBookmarks(String filePath) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("bookmark", null, "file_path = ?",
				new String[]{ filePath }, null, null, null);
		while (cursor.moveToNext()) {
			Bookmark bookmark = new Bookmark();
			String path = cursor.getString(cursor.getColumnIndex("file_path"));
			bookmark.position = cursor.getInt(cursor.getColumnIndex("position"));
			bookmark.content = cursor.getString(cursor.getColumnIndex("content"));
			bookmark.addTime = cursor.getLong(cursor.getColumnIndex("add_time"));
			bookmarks.add(bookmark);
		}
		cursor.close();
		return bookmarks;
	}

	public void addBookmark(String filePath, int position, String content) {
		ContentValues values = new ContentValues();
		values.put("file_path", filePath);
		values.put("position", position);
		values.put("content", content);
		// add_time is stored in epoch milliseconds, and BookmarkAdapter turns it back into a Date
		// for display.
		values.put("add_time", new Date().getTime());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// There is no duplicate check. Two rows at one position can coexist, and removeBookmark
		// deletes both of them at once; hasBookmark can check first.
		db.insert("bookmark", null, values);
	}

	public void removeBookmark(String filePath, int position) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("bookmark", "file_path = ? AND position = ?", new String[]{ filePath, String.valueOf(position) });
	}

	/**
	 * Database version 3. onCreate drops both tables and then recreates them.
	 */
	public class ReaderDbHelper extends SQLiteOpenHelper {
        public ReaderDbHelper(Context context) {
        	super(context, "reader.db", null, 3);
        }

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			StringBuilder sql = new StringBuilder();
			
			sql.setLength(0);
			sql.append("DROP TABLE IF EXISTS read_pos_mark");
			sqLiteDatabase.execSQL(sql.toString());
			
			sql.setLength(0);
			sql.append("CREATE TABLE read_pos_mark (file_path TEXT, mark_pos INTEGER, md5 TEXT);");
			sqLiteDatabase.execSQL(sql.toString());

			sql.setLength(0);
			sql.append("DROP TABLE IF EXISTS bookmark");
			sqLiteDatabase.execSQL(sql.toString());

			sql.setLength(0);
			sql.append("CREATE TABLE if not exists bookmark (file_path TEXT, position INTEGER, content TEXT, add_time INTEGER, extra TEXT)");
			sqLiteDatabase.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the step from version 2 to 3 is handled. It rebuilds the bookmark table, which
			// discards existing bookmarks, and leaves read_pos_mark alone. Any other version pair
			// leaves the schema unchanged.
			if (oldVersion == 2 && newVersion == 3) {
				StringBuilder sql = new StringBuilder();
				sql.setLength(0);
				sql.append("DROP TABLE IF EXISTS bookmark");
				db.execSQL(sql.toString());

				sql.setLength(0);
				sql.append("CREATE TABLE if not exists bookmark (file_path TEXT, position INTEGER, content TEXT, add_time INTEGER, extra TEXT)");
				db.execSQL(sql.toString());
			}
		}
	}
}
