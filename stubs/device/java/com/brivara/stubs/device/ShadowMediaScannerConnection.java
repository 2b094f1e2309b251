/*
 * Stand-in for the phone's media scanner under Robolectric (host only; never part of the app).
 * A Robolectric shadow of android.media.MediaScannerConnection whose scanFile completes as on a
 * device: each file is indexed by the registered MediaStoreProvider (so the media store lists it)
 * and then onScanCompleted(path, content://media/external/images/media/<id>) is called on the main
 * thread (uri null when the file is not an image or no media store is registered). Robolectric's
 * own shadow never calls back. Use it with @Config(shadows = ShadowMediaScannerConnection.class).
 */
package com.brivara.stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null) {
            return;
        }
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        MediaStoreProvider mediaStore = provider instanceof MediaStoreProvider ? (MediaStoreProvider) provider : null;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < paths.length; i++) {
            final String path = paths[i];
            String mimeType = (mimeTypes != null && i < mimeTypes.length) ? mimeTypes[i] : null;
            long id = mediaStore == null ? -1 : mediaStore.scanFile(path, mimeType);
            final Uri uri = id >= 0 ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id) : null;
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }
}
