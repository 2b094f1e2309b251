/*
 * Stand-in for the phone's media store under Robolectric (host only; never part of the app).
 * A content provider for the "media" authority that lists the image files under external storage
 * (Environment.getExternalStorageDirectory()) in an in-memory SQLite table with the columns
 * _id, _data, date_taken, date_modified and mime_type, and answers the app's queries with the
 * app's own selection and sort order. The files are scanned again before every query, so pictures
 * written meanwhile show up and deleted ones drop out. Register it with register().
 */
package com.brivara.stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String TABLE = "images";
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE
    };

    private SQLiteDatabase db;

    /**
     * Creates the provider and registers it for the "media" authority of the running Robolectric
     * environment (call it in each test, or once by the start class).
     */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    /** The MIME type of an image file by its name, or null for other files. */
    public static String mimeTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return null;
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

    /**
     * Indexes every image file under external storage (recursively) and drops the rows of files
     * that are gone.
     */
    public synchronized void scan() {
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            scanFolder(root);
        }
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, null, null, null);
        List<Long> missing = new ArrayList<Long>();
        try {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(1)).isFile()) {
                    missing.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        for (Long id : missing) {
            db.delete(TABLE, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Indexes one file (what the device's scanner does for MediaScannerConnection.scanFile).
     * @param mimeType the caller's MIME type, or null to take it from the file name
     * @return the file's row id, or -1 when it is not an existing image file
     */
    public synchronized long scanFile(String path, String mimeType) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        String mime = mimeTypeOf(file.getName());
        if (mime == null && mimeType != null && mimeType.startsWith("image/")) {
            mime = mimeType;
        }
        if (mime == null || !file.isFile()) {
            return -1;
        }
        return index(file, mime);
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
                String mime = mimeTypeOf(file.getName());
                if (mime != null && file.isFile()) {
                    index(file, mime);
                }
            }
        }
    }

    private long index(File file, String mime) {
        String path = file.getAbsolutePath();
        long modified = file.lastModified();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, modified);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);

        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null, null, null);
        long id = -1;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        if (id >= 0) {
            db.update(TABLE, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(id)});
            return id;
        }
        values.put(MediaStore.Images.Media.DATA, path);
        return db.insert(TABLE, null, values);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        String where = selection;
        String[] args = selectionArgs;
        long id = rowIdOf(uri);
        if (id >= 0) {
            where = (selection == null || selection.trim().length() == 0)
                    ? MediaStore.Images.Media._ID + "=?"
                    : "(" + selection + ") AND " + MediaStore.Images.Media._ID + "=?";
            int count = selectionArgs == null ? 0 : selectionArgs.length;
            args = new String[count + 1];
            if (count > 0) {
                System.arraycopy(selectionArgs, 0, args, 0, count);
            }
            args[count] = String.valueOf(id);
        }
        Cursor cursor = db.query(TABLE, projection == null ? COLUMNS : projection, where, args, null, null, sortOrder);
        // A copy, so the caller may read it on any thread while later scans change the table.
        try {
            String[] names = cursor.getColumnNames();
            MatrixCursor result = new MatrixCursor(names, Math.max(cursor.getCount(), 1));
            while (cursor.moveToNext()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        default:
                            row[i] = cursor.getString(i);
                            break;
                    }
                }
                result.addRow(row);
            }
            if (getContext() != null) {
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return rowIdOf(uri) >= 0 ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
    }

    /** Indexes the file named by the values' _data; returns its row's uri, or null. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        }
        long id = scanFile(values.getAsString(MediaStore.Images.Media.DATA),
                values.getAsString(MediaStore.Images.Media.MIME_TYPE));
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

    private static long rowIdOf(Uri uri) {
        String last = uri == null ? null : uri.getLastPathSegment();
        if (last == null || last.length() == 0) {
            return -1;
        }
        for (int i = 0; i < last.length(); i++) {
            if (!Character.isDigit(last.charAt(i))) {
                return -1;
            }
        }
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
