/*
 * Exercises two image editors with real bitmaps written to emulated external storage through
 * SelectImageTest's helpers. ImageProcessActivity pans, zooms and turns a photo inside a fixed
 * crop box and saves the cut beside the source. PictureEditActivity turns a clip and saves it
 * under digitalprint/savePic. Native graphics mode gives Bitmap, Canvas and the image matrix real
 * values, which the pixel and size checks need. touch builds gestures and sends them straight to
 * the image view. shown and scale read the image matrix back to check that the picture still
 * covers the crop box after each gesture and stays within its zoom limits.
 */
package com.prilano.pptake.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivara.stubs.device.ShadowMediaScannerConnection;
import com.prilano.pptake.Harness;
import com.prilano.pptake.R;
import com.prilano.pptake.utils.PPtakeTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.prilano.pptake.activity.image.SelectImageTest.click;
import static com.prilano.pptake.activity.image.SelectImageTest.idle;
import static com.prilano.pptake.activity.image.SelectImageTest.mark;
import static com.prilano.pptake.activity.image.SelectImageTest.paths;
import static com.prilano.pptake.activity.image.SelectImageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media-scanner shadow is configured because the picker in the first test scans again once the
 * edit screen returns its cut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {

    @Test
    public void doubleClickCropsPhotoAndReturnsItSelected() throws Exception {
        SelectImageTest.storage();
        // The left half is red and the right half blue, so the colors of the saved cut show which
        // part of the photo was kept.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);  // red | blue
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(400, 0, 800, 600, blue);
        // The last argument is the file's modification time in seconds, which photo applies.
        File source = new File(SelectImageTest.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg"), bitmap, 1000));

        PPtakeTools.getInstance().clientListener.setImageRatioInfo(1, 1);  // the SDK's square print
        final SelectImageActivity picker = SelectImageTest.openPicker(2, 1, "photo");
        View cellButton = SelectImageTest.cell((GridView) picker.findViewById(R.id.gridView_imageViewPager), 0)
                .findViewById(R.id.button_adapterImageList_click);
        // Two clicks with no idle between them count as a double click. It opens the edit screen
        // for the photo instead of selecting it; SelectImageTest.tap waits out that window to
        // avoid exactly this.
        cellButton.performClick();
        cellButton.performClick();
        idle();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(source.getAbsolutePath(), intent.getStringExtra("imagePath"));

        ImageProcessActivity process = Robolectric.buildActivity(ImageProcessActivity.class, intent).setup().get();
        idle();
        ImageView image = (ImageView) process.findViewById(R.id.imageView_activityImageProcess_content);
        View crop = process.findViewById(R.id.view_activityImageProcess_centerCrop);
        // Turned, the 800 x 600 photo becomes 600 wide and 800 high. Fitting its width to the
        // square box leaves height to spare, so the starting scale is the smallest one that still
        // covers the box.
        click(process, R.id.button_activityImageProcess_right);  // now 600 x 800, fitted to the box's width
        RectF shown = shown(image);
        assertEquals(crop.getWidth(), shown.width(), 1);
        assertCovers(crop, shown);

        // minScale is the just-covering scale; the pinch further down must land back on it
        // exactly.
        float minScale = scale(image);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The action carries pointer index 1 in its index bits, so this is the second finger
        // landing. The fingers start about 28 px apart.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 120);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 300, 300);   // spread: stops at the file's own size
        // The fingers spread to about 424 px apart, yet the scale is capped at 600f / 450f, about
        // 1.333.
        assertEquals(600f / 450f, scale(image), 0.01f);
        assertCovers(crop, shown(image));
        // Now about 16 px apart against 28 at the start, the fingers shrink the picture, but it
        // stops at minScale instead of uncovering the box.
        touch(image, MotionEvent.ACTION_MOVE, 100, 100, 105, 115);  // pinch: back to just covering
        assertEquals(minScale, scale(image), 0.001f);
        assertCovers(crop, shown(image));
        // Both fingers are lifted, pointer 1 first, so the next down starts a fresh one-finger
        // drag.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 115);
        touch(image, MotionEvent.ACTION_UP, 100, 100);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The drag is 300 px right and 800 down, far enough to pull the picture off the box, so
        // the clamp has to act.
        touch(image, MotionEvent.ACTION_MOVE, 400, 900);   // drag far down: the top edge stops at the box
        shown = shown(image);
        assertCovers(crop, shown);
        assertEquals(crop.getTop(), shown.top, 0.5f);

        // The right title button saves the cut and returns it to the caller.
        click(process, R.id.button_activityBase_rightTextBtn);
        assertTrue(process.isFinishing());
        Intent result = shadowOf(process).getResultIntent();
        String cut = result.getStringExtra("imagePath");
        // The cut is saved in the source's folder under the source's base name followed by digits.
        assertTrue(cut, new File(cut).getName().matches("big\\d+\\.jpg") && cut.startsWith(source.getParent()));
        Bitmap saved = BitmapFactory.decodeFile(cut);  // the turned photo's top 600 rows: 400 red, 200 blue
        // The box is square and the cut keeps the file's own pixels, so each side equals the
        // turned width of 600. The 2 px tolerance absorbs rounding.
        assertEquals(600, saved.getWidth(), 2);
        assertEquals(600, saved.getHeight(), 2);
        // Row 100 lies in the red rows and row 560 in the blue ones, both well clear of the
        // boundary at 400.
        assertColor(Color.RED, saved.getPixel(300, 100));
        assertColor(Color.BLUE, saved.getPixel(300, 560));

        // Handing the edit result to the picker as the edit screen would makes it rescan. The grid
        // grows to two photos, with the cut first and already selected.
        shadowOf(picker).receiveResult(intent, Activity.RESULT_OK, result);  // the picker scans again
        Harness.waitFor(() -> ((GridView) picker.findViewById(R.id.gridView_imageViewPager)).getCount() == 2);
        GridView grid = (GridView) picker.findViewById(R.id.gridView_imageViewPager);
        assertEquals(cut, paths(grid).get(0));
        assertEquals(View.VISIBLE, mark(grid, 0, R.id.imageView_adapterImageList_layer));
        assertEquals("确定(1)", text(picker, R.id.button_activitySelectImage_sure));
    }

    @Test
    public void pictureEditSavesTurnedClip() throws Exception {
        SelectImageTest.storage();  // before PictureEditActivity loads: it resolves its folder once
        PictureEditActivity edit = Robolectric.buildActivity(PictureEditActivity.class).setup().get();
        View clip = edit.findViewById(R.id.img_pic);
        // img_shun turns the clip 90 degrees one way and img_ni the other way, so one turn
        // followed by two opposite turns gives -90.
        click(edit, R.id.img_shun);
        assertEquals(90f, clip.getRotation(), 0f);
        click(edit, R.id.img_ni);
        click(edit, R.id.img_ni);
        assertEquals(-90f, clip.getRotation(), 0f);

        click(edit, R.id.button_activityBase_rightTextBtn);
        assertEquals(SelectImageActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        // Exactly one file is expected in the save folder after one save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "digitalprint/savePic").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{14}\\.jpg"));
        // inJustDecodeBounds reads only the header, which is enough to get the MIME type without
        // decoding any pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);

        // The square placeholder fills the frame; a quarter turn left brings its top-right corner
        // to the top left and its top-left corner to the bottom left.
        Bitmap source = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.nopreview_zw);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(result.getWidth(), result.getHeight());
        // s and r are the largest pixel indexes of each image, so sampling at 1/8 and 7/8 of them
        // stays inside both images whatever their sizes.
        int s = source.getWidth() - 1;
        int r = result.getWidth() - 1;
        assertColor(source.getPixel(s * 7 / 8, s / 8), result.getPixel(r / 8, r / 8));
        assertColor(source.getPixel(s / 8, s / 8), result.getPixel(r / 8, r * 7 / 8));
        // The bottom-right corner moves to the top right.
        assertColor(source.getPixel(s * 7 / 8, s * 7 / 8), result.getPixel(r * 7 / 8, r / 8));

        // A second screen checks the left button: it closes without starting any other screen.
        PictureEditActivity cancelled = Robolectric.buildActivity(PictureEditActivity.class).setup().get();
        click(cancelled, R.id.button_activityBase_leftTextBtn);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void closeFingersDoNotZoomAndAFailedSaveKeepsTheEdit() throws Exception {
        SelectImageTest.storage();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        String path = SelectImageTest.photo(new File(folder, "a.jpg"), 800, 600, 1000);
        ImageProcessActivity process = Robolectric.buildActivity(ImageProcessActivity.class, new Intent().putExtra("imagePath", path)).setup().get();
        ImageView image = (ImageView) process.findViewById(R.id.imageView_activityImageProcess_content);
        float minScale = scale(image);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The fingers start only about 7 px apart. The spread to about 424 px must leave the scale
        // unchanged, because a pinch that starts that close is ignored.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 105);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 300, 300);
        assertEquals(minScale, scale(image), 0.001f);

        // The file and then its now empty folder are removed, so the save has nowhere to write.
        assertTrue(new File(path).delete() && folder.delete());  // the folder is gone: the save fails
        click(process, R.id.button_activityBase_rightTextBtn);
        // The screen stays open after the failed save, and the turn button still works on the
        // picture in memory.
        assertFalse(process.isFinishing());
        click(process, R.id.button_activityImageProcess_right);  // the picture is still there to turn
    }

    /**
     * Builds one pointer per x,y pair, with ids 0, 1 and so on in order, and the event's down time
     * and event time both set to the current uptime. The caller supplies the pointer index in the
     * action for POINTER_DOWN and POINTER_UP. dispatchTouchEvent delivers the event to the view's
     * touch handling as a real touch would.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The picture's box in the parent's coordinates. */
    private static RectF shown(ImageView image) {
        // Starts from the drawable's own bounds and maps them through the image matrix into view
        // coordinates. It then offsets them by the view's position so they can be compared with
        // the crop view's edges.
        RectF rect = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(rect);
        rect.offset(image.getLeft(), image.getTop());
        return rect;
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // After a quarter turn the scale moves from the scale entries into the skew entries, which
        // leaves the scale entries at zero. Taking the larger absolute value of MSCALE_X and
        // MSKEW_X reads the zoom either way; for example, a 90-degree turn at scale 1.2 gives
        // MSCALE_X 0 and MSKEW_X of magnitude 1.2, so the result is 1.2.
        return Math.max(Math.abs(values[Matrix.MSCALE_X]), Math.abs(values[Matrix.MSKEW_X]));
    }

    private static void assertCovers(View crop, RectF shown) {
        // Half a pixel of slack on each edge absorbs float rounding in the matrix.
        assertTrue(shown + " over " + crop.getLeft() + "," + crop.getTop(), shown.left <= crop.getLeft() + 0.5f
                && shown.top <= crop.getTop() + 0.5f && shown.right >= crop.getRight() - 0.5f
                && shown.bottom >= crop.getBottom() - 0.5f);
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by less than 40, which allows for JPEG compression and
        // resampling.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
