/*
 * Keeps rows in memory for each instance. query compares the selected column's string with
 * selectionArgs[0] and gives null for absent columns; insert's id is the new row count, from 1.
 */
package com.meltatia.terminal.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's own content provider (content://com.meltatia.terminal.provider):
 * rows of packageName, sn and keyID, put in by insert and read by query, optionally filtered by
 * one "column=?" selection.
 */
public class TerminalProvider extends ContentProvider {

	private static final String[] COLUMNS = { "packageName", "sn", "keyID" };

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		String filter = selection == null ? null : selection.replace("=?", "").trim();
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			if (filter == null || selectionArgs[0].equals(row.getAsString(filter))) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
