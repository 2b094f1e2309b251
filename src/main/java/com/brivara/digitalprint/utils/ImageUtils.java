package com.brivara.digitalprint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.brivara.digitalprint.bean.ImageCropInfoBean;

/**
 * Decodes picture files for the crop screen: a 600 px wide working copy, and the full-resolution
 * result of a crop.
 */
public class ImageUtils {
    public static final String TAG = ImageUtils.class.getSimpleName();

    private static final int WORK_WIDTH = 600;

    /**
     * The file decoded and scaled to 600 px wide, keeping its aspect ratio.
     * @return null when the file cannot be read as a picture
     */
    public static Bitmap getWidth600ImageBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "getWidth600ImageBitmap : cannot read " + path);
            return null;
        }
        // Sample down while the decoded picture stays at least 600 px wide, then scale exactly.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= WORK_WIDTH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int height = Math.max(1, Math.round((float) decoded.getHeight() * WORK_WIDTH / decoded.getWidth()));
        if (decoded.getWidth() == WORK_WIDTH && decoded.getHeight() == height) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, WORK_WIDTH, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * The full-resolution file rotated by info's angle (clockwise, any multiple of 90) and then cut
     * to info's left/top/width/height, fractions of the rotated picture, kept inside the picture.
     * @return null when the file cannot be read as a picture
     */
    public static Bitmap getLocalProcessImageBitmap(String path, ImageCropInfoBean info) {
        Bitmap source = decodeFull(path);
        if (source == null) {
            Log.e(TAG, "getLocalProcessImageBitmap : cannot read " + path);
            return null;
        }
        int angle = ((info.getRotateAngle() % 360) + 360) % 360;
        Bitmap rotated = source;
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (rotated != source) {
                source.recycle();
            }
        }

        int width = rotated.getWidth();
        int height = rotated.getHeight();
        float left = clamp(info.getLeft());
        float top = clamp(info.getTop());
        float right = clamp(info.getLeft() + info.getWidth());
        float bottom = clamp(info.getTop() + info.getHeight());
        int x = Math.min(Math.round(left * width), width - 1);
        int y = Math.min(Math.round(top * height), height - 1);
        int x2 = Math.min(Math.max(Math.round(right * width), x + 1), width);
        int y2 = Math.min(Math.max(Math.round(bottom * height), y + 1), height);
        if (x == 0 && y == 0 && x2 == width && y2 == height) {
            return rotated;
        }
        Bitmap result = Bitmap.createBitmap(rotated, x, y, x2 - x, y2 - y);
        if (result != rotated) {
            rotated.recycle();
        }
        return result;
    }

    private static Bitmap decodeFull(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Full resolution; only when memory runs out is the picture halved until it fits.
        for (int sample = 1; sample <= 8; sample *= 2) {
            options.inSampleSize = sample;
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "decodeFull : out of memory at sample " + sample);
            }
        }
        return null;
    }

    private static float clamp(float value) {
        if (Float.isNaN(value)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value));
    }
}
