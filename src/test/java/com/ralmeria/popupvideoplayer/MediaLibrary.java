package com.ralmeria.popupvideoplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in tests: the device's media library, which Robolectric lacks. Video rows live
 * in SQLite under the "media" authority with the columns the app reads, _id and _data first.
 * Queries go through SQLiteQueryBuilder as the platform's provider does.
 */
public class MediaLibrary extends ContentProvider {

	private SQLiteDatabase db;
	/** Every cursor a query returned, so tests can see that the app closed them. */
	public final List<Cursor> cursors = new ArrayList<>();

	public static MediaLibrary install() {
		return Robolectric.buildContentProvider(MediaLibrary.class).create("media").get();
	}

	/** Writes a real video file in dir, dated modified, and adds its row to bucket. */
	public String addVideo(File dir, String bucket, String name, long modified) throws IOException {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 0, 0, 0, 24 });
		}
		file.setLastModified(modified);
		ContentValues row = new ContentValues();
		row.put("_data", file.getPath());
		row.put("bucket_id", bucket.hashCode());
		row.put("bucket_display_name", bucket);
		row.put("datetaken", modified);
		db.insert("video", null, row);
		return file.getPath();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, datetaken INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("video");
		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		cursors.add(cursor);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
