package com.brivara.digitalprint.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Sets up what the SDK and the app share at start: the image cache folder and the image loader
 * that the picture grids use.
 */
public class PPtakeManager {
    public static final String TAG = PPtakeManager.class.getSimpleName();

    private static final String IMAGE_CACHE_FOLDER = "imageloader";

    private static PPtakeManager instance = null;

    private File imageLoadFile = null;

    public static synchronized PPtakeManager getInstance() {
        if (instance == null) {
            instance = new PPtakeManager();
        }
        return instance;
    }

    /**
     * Creates (when missing) the image cache folder: "imageloader" in the external cache folder,
     * or in the internal one when there is no external storage.
     * @return the folder's path
     */
    public String createImageLoadFilePath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File folder = new File(base, IMAGE_CACHE_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "createImageLoadFilePath : cannot create " + folder.getAbsolutePath());
        }
        imageLoadFile = folder;
        return folder.getAbsolutePath();
    }

    /**
     * Configures the image loader once, with its disk cache in the image cache folder.
     */
    public void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            return;
        }
        if (imageLoadFile == null) {
            createImageLoadFilePath(context);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(imageLoadFile))
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(configuration);
    }
}
