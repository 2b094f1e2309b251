package com.brivara.digitalprint.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (from the network or from files) on background threads and hands each bitmap to
 * its callback on the main thread (null when the picture could not be read).
 */
public class NativeImageLoader {
    public static final String TAG = NativeImageLoader.class.getSimpleName();

    /**
     * Lower bound, in pixels, for the shorter side of a thumbnail.
     */
    private static final int THUMB_SIZE = 200;

    private static NativeImageLoader instance = null;

    /**
     * At most three loads run at once. The rest wait in order in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Callbacks are posted here so they can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    public static synchronized NativeImageLoader getInstance() {
        if (instance == null) {
            instance = new NativeImageLoader();
        }
        return instance;
    }

    public void loadNetworkImage(final String url, NativeImageCallBack callBack) {
        load(url, callBack, new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // A URL that isn't HTTP fails this cast. The ClassCastException is caught in load
                // and gives a null bitmap.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // 10 s to connect and 20 s between reads. A timeout throws and gives a null
                // bitmap.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                try {
                    // An error status makes getInputStream throw, and data that isn't a picture
                    // decodes to null. Both reach the callback as null.
                    return BitmapFactory.decodeStream(connection.getInputStream());
                } finally {
                    // Released even when reading or decoding fails.
                    connection.disconnect();
                }
            }
        });
    }

    /** A small version (about 200 px) of the picture file. */
    public void loadNativeThumbImage(final String path, NativeImageCallBack callBack) {
        load(path, callBack, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return decodeFile(path, THUMB_SIZE);
            }
        });
    }

    /** The picture file at about the screen width. */
    public void loadNativePreviewImage(final String path, NativeImageCallBack callBack) {
        load(path, callBack, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // Resources.getSystem gives the screen metrics without needing a Context.
                return decodeFile(path, Resources.getSystem().getDisplayMetrics().widthPixels);
            }
        });
    }

    /** The callback always runs later, so ImageAlbumAdapter's view is in its list by then. */
    private void load(final String path, final NativeImageCallBack callBack, final Callable<Bitmap> decoder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any exception, including from a null path, becomes a null bitmap instead of
                    // ending the worker thread.
                    bitmap = decoder.call();
                } catch (Exception e) {
                    Log.e(TAG, "load " + path + " : " + e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted even on failure, so each request gets exactly one callback.
                        callBack.onImageLoader(result, path);
                    }
                });
            }
        });
    }

    /** The file sampled down by powers of 2 while its shorter side stays at least reqSize. */
    private static Bitmap decodeFile(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass reads the size without pixels. An unreadable file leaves the sizes
        // at -1, so the loop is skipped and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // For example, 4000×3000 with reqSize 200 gives a sample of 8 and a 500×375 bitmap, since
        // 3000/16 = 187 < 200. A file already smaller than reqSize keeps sample 1.
        while (shorter / (options.inSampleSize * 2) >= reqSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
