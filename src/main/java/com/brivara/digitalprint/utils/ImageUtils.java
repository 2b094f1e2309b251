package com.brivara.digitalprint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brivara.digitalprint.bean.ImageCropInfoBean;

/**
 * Decodes picture files for the crop screen: a 600 px wide working copy, and the full-resolution
 * result of a crop.
 */
public class ImageUtils {
    private static final int WORK_WIDTH = 600;

    /**
     * The file decoded and scaled to 600 px wide, keeping its aspect ratio.
     * @return null when the file cannot be read as a picture
     */
    public static Bitmap getWidth600ImageBitmap(String path) {
        // Sample down while the decoded picture stays at least 600 px wide, then scale exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // 2500 px wide: 1250 and 625 are still at least 600, giving sample size 4; the picture
        // decodes 625 wide, then scales to 600.
        while (options.outWidth / (options.inSampleSize * 2) >= WORK_WIDTH) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // 625 x 469 gives 469 * 600 / 625 = 450.24, rounded to 450. The floor of 1 keeps very wide
        // pictures at least 1 px tall.
        int height = Math.max(1, Math.round((float) decoded.getHeight() * WORK_WIDTH / decoded.getWidth()));
        return Bitmap.createScaledBitmap(decoded, WORK_WIDTH, height, true);
    }

    /**
     * The full-resolution file rotated by info's angle (clockwise, any multiple of 90) and then cut
     * to info's left/top/width/height, fractions of the rotated picture, kept inside the picture.
     * @return null when the file cannot be read as a picture
     */
    public static Bitmap getLocalProcessImageBitmap(String path, ImageCropInfoBean info) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Brings any angle into 0..359: -90 becomes 270, 450 becomes 90.
        matrix.postRotate(((info.getRotateAngle() % 360) + 360) % 360);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        int width = rotated.getWidth();
        int height = rotated.getHeight();
        // x and y stay at most one pixel short of the edge, and x2, y2 at least one past them, so
        // the crop is never empty. Width 1000, left 0.2, width 0.5 gives 200..700, 500 px.
        int x = Math.min(Math.round(clamp(info.getLeft()) * width), width - 1);
        int y = Math.min(Math.round(clamp(info.getTop()) * height), height - 1);
        // The sum is clamped, so the right and bottom edges never pass the picture.
        int x2 = Math.max(Math.round(clamp(info.getLeft() + info.getWidth()) * width), x + 1);
        int y2 = Math.max(Math.round(clamp(info.getTop() + info.getHeight()) * height), y + 1);
        return Bitmap.createBitmap(rotated, x, y, x2 - x, y2 - y);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
