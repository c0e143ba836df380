/*
 * Stands in for the contacts provider with two in-memory SQLite tables, raw_contacts and data,
 * which onCreate creates and every other method needs. The first path segment of each Uri names
 * the table, so query, insert, update and delete hand their arguments straight to that table.
 * Deleting raw contacts first deletes their data rows, matched through the same selection.
 */
package com.sina.vdisk2.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts for tests (Robolectric has no contacts provider): raw_contacts and their
 * data rows in an in-memory database. Register it with
 * {@code Robolectric.setupContentProvider(ContactsProviderFake.class, ContactsContract.AUTHORITY)}.
 */
public class ContactsProviderFake extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER NOT NULL DEFAULT 0,"
                + " account_type TEXT, account_name TEXT, aggregation_mode INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With the nullColumnHack, an empty ContentValues still inserts a row. The new row id, or
        // -1 if the insert fails, is appended to the Uri.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "account_type", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) { // one row: .../raw_contacts/<id>
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        if (table(uri).equals("raw_contacts")) {
            // This must run before the raw_contacts delete, because the subquery needs those rows
            // to find their data.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
