/*
 * Stand-in for the phone's media store under Robolectric (host only; never part of the app).
 * A content provider for the "media" authority that lists the image files under external storage
 * (Environment.getExternalStorageDirectory()) in an in-memory SQLite table with the columns
 * _id, _data, date_taken, date_modified and mime_type, and answers the app's queries with the
 * app's own selection and sort order. The files are scanned again before every query, so pictures
 * written meanwhile show up. Register it with register().
 */
package com.brivara.stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase db;

    /** Creates the provider and registers it for the "media" authority of the running Robolectric environment. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public synchronized boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DATA + " TEXT NOT NULL UNIQUE, "
                + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                + MediaStore.Images.Media.MIME_TYPE + " TEXT)");
        return true;
    }

    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file);
            } else {
                index(file);
            }
        }
    }

    /** Adds or updates the row of an image file (.jpg, .jpeg, .png); the row's id, or -1 for other files. */
    private long index(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String mime = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
        if (mime == null || !file.isFile()) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        String[] path = {file.getAbsolutePath()};
        if (db.update(TABLE, values, MediaStore.Images.Media.DATA + "=?", path) == 0) {
            values.put(MediaStore.Images.Media.DATA, path[0]);
            return db.insert(TABLE, null, values);
        }
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + TABLE + " WHERE _data=?", path);
    }

    /**
     * The uri is ignored, so every uri of the authority reads the one images table; storage is
     * scanned before each query, unlike the device's media store.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scanFolder(Environment.getExternalStorageDirectory());
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    /** Indexes the file named by the values' _data (what the device's scanner does); its row's uri, or null. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = index(new File(values.getAsString(MediaStore.Images.Media.DATA)));
        return id >= 0 ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id) : null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }
}
