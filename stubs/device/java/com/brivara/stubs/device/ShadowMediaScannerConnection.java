/*
 * Stand-in for the phone's media scanner under Robolectric (host only; never part of the app).
 * A Robolectric shadow of android.media.MediaScannerConnection whose scanFile completes as on a
 * device: each file is added to the media store (MediaStoreProvider, when registered) and then
 * onScanCompleted(path, uri) is called on the main thread. Robolectric's own shadow never calls
 * back. Use it with @Config(shadows = ShadowMediaScannerConnection.class).
 */
package com.brivara.stubs.device;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    /**
     * mimeTypes is ignored, while the platform passes each type on to its scanner.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        for (final String path : paths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
