/*
 * Content provider over DbContent's download table; each call passes selection, arguments and
 * order straight to that table, whatever the uri. Query cursors watch the given uri. Insert
 * notifies that uri every time, while update and delete notify it only when rows changed. That
 * notification is what makes observers such as AppDetailActivity's refresh.
 */
package com.main.apps.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * DbContent's download table at DownloadTask.CONTENT_URI; every change is told to the observers of
 * that address.
 */
public class DownloadProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = DbContent.getDb().query(DbContent.DownloadTask.TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
		// setNotificationUri ties this cursor to later notifyChange calls on the same uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = DbContent.getDb().insert(DbContent.DownloadTask.TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the uri; a failed insert gives id -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = DbContent.getDb().update(DbContent.DownloadTask.TABLE, values, selection, selectionArgs);
		// Notifies only when a row changed, so an update that matches nothing wakes no observer.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = DbContent.getDb().delete(DbContent.DownloadTask.TABLE, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
