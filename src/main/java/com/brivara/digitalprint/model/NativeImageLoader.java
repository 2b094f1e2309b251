package com.brivara.digitalprint.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures (from the network or from files) on background threads and hands each bitmap to
 * its callback on the main thread (null when the picture could not be read). Decoded bitmaps are
 * kept in a small memory cache.
 */
public class NativeImageLoader {
    public static final String TAG = NativeImageLoader.class.getSimpleName();

    /** Size (px) that thumbnails are sampled down to, about. */
    private static final int THUMB_SIZE = 200;
    /** Largest side a decoded bitmap may have (what a canvas can still draw). */
    private static final int MAX_SIDE = 4096;
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    private static NativeImageLoader instance = null;

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized NativeImageLoader getInstance() {
        if (instance == null) {
            instance = new NativeImageLoader();
        }
        return instance;
    }

    /**
     * Downloads the picture at url, sampled down to about the screen width.
     */
    public void loadNetworkImage(final String url, final NativeImageCallBack callBack) {
        load("net:" + url, url, callBack, new Decoder() {
            @Override
            public Bitmap decode() throws IOException {
                byte[] data = download(url);
                if (data == null) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    return null;
                }
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight, getScreenWidth(), 0);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        });
    }

    /**
     * Loads a small version (about 200 px) of the picture file at path.
     */
    public void loadNativeThumbImage(final String path, final NativeImageCallBack callBack) {
        load("thumb:" + path, path, callBack, new Decoder() {
            @Override
            public Bitmap decode() {
                return decodeFile(path, THUMB_SIZE, THUMB_SIZE);
            }
        });
    }

    /**
     * Loads the picture file at path, sampled down to about the screen width.
     */
    public void loadNativePreviewImage(final String path, final NativeImageCallBack callBack) {
        load("preview:" + path, path, callBack, new Decoder() {
            @Override
            public Bitmap decode() {
                return decodeFile(path, getScreenWidth(), 0);
            }
        });
    }

    private interface Decoder {
        Bitmap decode() throws IOException;
    }

    private void load(final String key, final String path, final NativeImageCallBack callBack, final Decoder decoder) {
        if (path == null || path.length() == 0) {
            deliver(null, path, callBack);
            return;
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            deliver(cached, path, callBack);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decoder.decode();
                } catch (IOException e) {
                    Log.e(TAG, "load " + path + " : " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "load " + path + " : out of memory");
                } catch (RuntimeException e) {
                    Log.e(TAG, "load " + path + " : " + e.getMessage());
                }
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                deliver(bitmap, path, callBack);
            }
        });
    }

    /** The callback always runs later on the main thread, also for a cached bitmap. */
    private void deliver(final Bitmap bitmap, final String path, final NativeImageCallBack callBack) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onImageLoader(bitmap, path);
            }
        });
    }

    private static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of 2 that keeps the decoded picture at least reqWidth wide (and reqHeight
     * high when it is above 0), and that brings its longer side down to MAX_SIDE.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0) {
            while (width / (sample * 2) >= reqWidth
                    && (reqHeight <= 0 || height / (sample * 2) >= reqHeight)) {
                sample *= 2;
            }
        }
        while (Math.max(width, height) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static int getScreenWidth() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return width > 0 ? width : 720;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + " : HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
