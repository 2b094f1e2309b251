package com.brivara.digitalprint.manager;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Sets up what the SDK and the app share at start: the image cache folder and the image loader
 * that the picture grids use.
 */
public class PPtakeManager {
    private static PPtakeManager instance = null;

    /**
     * synchronized so two threads can't each create an instance.
     */
    public static synchronized PPtakeManager getInstance() {
        if (instance == null) {
            instance = new PPtakeManager();
        }
        return instance;
    }

    /** Creates "imageloader" in the external cache folder (the internal one without external storage). */
    public String createImageLoadFilePath(Context context) {
        File base = context.getExternalCacheDir();
        File folder = new File(base != null ? base : context.getCacheDir(), "imageloader");
        // The result is not checked. false also comes back when the folder already exists.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Configures the image loader with its disk cache in the image cache folder. */
    public void initImageLoader(Context context) {
        // The application context keeps the process-wide loader from holding an activity.
        // UnlimitedDiskCache removes nothing by size, so the folder grows without limit.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCache(new UnlimitedDiskCache(new File(createImageLoadFilePath(context))))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
    }
}
