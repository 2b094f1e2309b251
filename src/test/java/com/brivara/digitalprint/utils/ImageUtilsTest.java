/*
 * Checks ImageUtils' loading of a local image. getLocalProcessImageBitmap turns the image by the
 * crop's angle and then cuts a box given as fractions of the turned image's size;
 * getWidth600ImageBitmap scales to a width of 600. The test writes a 40 x 20 PNG of four 20 x 10
 * coloured quarters to the cache directory. It then checks the size of each cut and sample pixels
 * from it.
 */
package com.brivara.digitalprint.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brivara.digitalprint.bean.ImageCropInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    /** A 40 x 20 PNG: red | green over blue | white. */
    @Test
    public void processRotatesThenCuts() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        fill(canvas, 0, 0, Color.RED);
        fill(canvas, 20, 0, Color.GREEN);
        fill(canvas, 0, 10, Color.BLUE);
        fill(canvas, 20, 10, Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quarters.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String path = file.getPath();

        // a quarter turn right, bottom half: white | green
        Bitmap cut = ImageUtils.getLocalProcessImageBitmap(path, crop(90, 0f, 0.5f, 1f, 0.5f));
        // Turning right gives 20 x 40 with blue | red on top and white | green below. A top of 0.5
        // and a height of 0.5 give y 20 to 40 across the full width: 20 x 20.
        assertEquals(20, cut.getWidth());
        assertEquals(20, cut.getHeight());
        assertEquals(Color.WHITE, cut.getPixel(5, 10));
        assertEquals(Color.GREEN, cut.getPixel(15, 10));

        // a quarter turn left, right half: white over blue
        cut = ImageUtils.getLocalProcessImageBitmap(path, crop(-90, 0.5f, 0f, 0.5f, 1f));
        // Turning left gives green | white on top and red | blue below. A left of 0.5 and a width
        // of 0.5 give x 10 to 20 over the full height: 10 x 40.
        assertEquals(10, cut.getWidth());
        assertEquals(40, cut.getHeight());
        assertEquals(Color.WHITE, cut.getPixel(5, 10));
        assertEquals(Color.BLUE, cut.getPixel(5, 30));

        // one and a half turns (the screen adds up its turns), a box past the left edge: kept inside
        cut = ImageUtils.getLocalProcessImageBitmap(path, crop(540, -0.2f, 0f, 0.7f, 1f));
        // 540 degrees is a half turn: white | blue on top, green | red below. The box runs from x
        // -8 to 20 (fractions times 40), is clipped at 0 and keeps 20 columns.
        assertEquals(20, cut.getWidth());
        assertEquals(Color.WHITE, cut.getPixel(10, 5));
        assertEquals(Color.GREEN, cut.getPixel(10, 15));

        Bitmap work = ImageUtils.getWidth600ImageBitmap(path);
        // 40 x 20 scaled to a width of 600 is a factor of 15, so the height becomes 300.
        assertEquals(600, work.getWidth());
        assertEquals(300, work.getHeight());
    }

    private static void fill(Canvas canvas, int left, int top, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(left, top, left + 20, top + 10, paint);
    }

    /**
     * Left, top, width and height are fractions of the turned image, not pixels.
     */
    private static ImageCropInfoBean crop(int angle, float left, float top, float width, float height) {
        ImageCropInfoBean info = new ImageCropInfoBean();
        info.setRotateAngle(angle);
        info.setLeft(left);
        info.setTop(top);
        info.setWidth(width);
        info.setHeight(height);
        return info;
    }
}
