/*
 * Tests the photo picker and its preview screen, and holds the shared helpers that ImageEditTest
 * imports. setUp writes four photos with known sizes, folders and modification times; the grid
 * lists them newest first, so positions 0 to 3 are d, c, b and a. openPicker goes through
 * clientListener.getSelectImageView with the 100 x 80 limits and a maximum and minimum count. It
 * builds the picker from the intent that call starts and waits for the scan to fill the grid.
 * Picks are read back through SDKTools.getSelectedImages for the product type. Clicks are followed
 * by idling the main looper. Grid taps also wait out the double-click window, and confirmations
 * sleep on the real clock.
 */
package com.prilano.pptake.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.stubs.device.MediaStoreProvider;
import com.brivara.stubs.device.ShadowMediaScannerConnection;
import com.prilano.pptake.Harness;
import com.prilano.pptake.R;
import com.prilano.pptake.bean.ImageAlbumBean;
import com.prilano.pptake.bean.ImageInfoBean;
import com.prilano.pptake.utils.PPtakeTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImageTest {

    /**
     * Absolute paths of the four photos written in setUp, used to check grid order and picks.
     */
    private String a, b, c, d;

    /** Limits are 100 x 80: b (80 x 120) is turned but large enough, c (120 x 60) is too low. */
    @Before
    public void setUp() throws Exception {
        // Storage must be ready before any photo is written.
        storage();
        File root = Environment.getExternalStorageDirectory();
        // Modification times of 1000 to 4000 seconds fix the grid order as d, c, b, a. a and d
        // already meet the 100 x 80 limits.
        a = photo(new File(root, "DCIM/Camera/a.jpg"), 120, 100, 1000);
        b = photo(new File(root, "DCIM/Camera/b.jpg"), 80, 120, 2000);
        c = photo(new File(root, "DCIM/Camera/c.png"), 120, 60, 3000);
        d = photo(new File(root, "Pictures/Shots/d.jpg"), 100, 80, 4000);
    }

    @Test
    public void pickPhotosAndConfirm() throws Exception {
        // The picker allows at most 3 picks and needs at least 2.
        SelectImageActivity picker = openPicker(3, 2, "photo");
        GridView grid = (GridView) picker.findViewById(R.id.gridView_imageViewPager);
        assertEquals(Arrays.asList(d, c, b, a), paths(grid));
        click(picker, R.id.button_activitySelectImage_album);
        String albums = Harness.texts(picker.findViewById(R.id.listView_albumViewPager));
        // Each album row shows the folder name and a count: Camera holds a, b and c, and Shots
        // holds d.
        assertTrue(albums, albums.contains("Camera\n(3)") && albums.contains("Shots\n(1)"));
        click(picker, R.id.button_activitySelectImage_local);

        click(picker, R.id.button_activityBase_rightTextBtn);  // 全选: 4 photos, at most 3
        assertTrue(Harness.dialogTexts().contains("超出数量限制"));
        Harness.clickDialogButton("确定");
        // Position 3 is a, the oldest photo.
        tap(grid, 3);
        assertEquals("取消", text(picker, R.id.button_activityBase_rightTextBtn));
        assertEquals("确定(1)", text(picker, R.id.button_activitySelectImage_sure));
        // With a pick present the right button reads 取消, and pressing it clears every pick.
        click(picker, R.id.button_activityBase_rightTextBtn);
        assertEquals("全选", text(picker, R.id.button_activityBase_rightTextBtn));
        assertEquals("预览(0/3)", text(picker, R.id.button_activitySelectImage_pre));

        // Selects a and b, then unselects a, which leaves only b at position 2.
        tap(grid, 3);
        tap(grid, 2);
        tap(grid, 3);   // unselects a
        assertEquals(View.VISIBLE, mark(grid, 2, R.id.imageView_adapterImageList_layer));
        assertEquals(View.GONE, mark(grid, 3, R.id.imageView_adapterImageList_layer));
        // One pick is below the minimum of 2, so the minimum dialog is expected.
        confirm(picker);
        assertTrue(Harness.dialogTexts().contains("最少选择2张照片"));
        Harness.clickDialogButton("确定");
        // d and a bring the picks to three: b, d and a. The tap on c would be a fourth, so it is
        // refused.
        tap(grid, 0);
        tap(grid, 3);
        tap(grid, 1);
        assertTrue(Harness.dialogTexts().contains("最多选择3张照片"));
        Harness.clickDialogButton("确定");

        confirm(picker);
        assertTrue(picker.isFinishing());
        // Picks come back in the order they were made, not in grid order.
        assertEquals(Arrays.asList(b, d, a), SDKTools.getSelectedImages("photo"));
    }

    @Test
    public void singlePickConfirmsAtOnce() throws Exception {
        Thread.sleep(550);  // the pick clicks 确定 itself: keep clear of an earlier test's click
        SelectImageActivity picker = openPicker(1, 1, "photo");
        // With a maximum of 1, the bottom bar and the right title button are hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.relativeLayout_activitySelectImage_bottom).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.relativelayout_activityBase_rightText).getVisibility());
        // Position 2 is b; the single tap both picks it and confirms.
        tap((GridView) picker.findViewById(R.id.gridView_imageViewPager), 2);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(b), SDKTools.getSelectedImages("photo"));
    }

    @Test
    public void lowResolutionPhotosAreMarkedAndQuestioned() throws Exception {
        SelectImageActivity picker = openPicker(4, 1, "photo");
        GridView grid = (GridView) picker.findViewById(R.id.gridView_imageViewPager);
        for (int i = 0; i < 4; i++) {
            // Only position 1, which is c, carries the low-resolution notice icon.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, mark(grid, i, R.id.imageView_adapterImageList_notice));
        }
        // b is picked first, then c; confirming with c among the picks raises the question dialog.
        tap(grid, 2);
        tap(grid, 1);
        confirm(picker);
        String dialog = Harness.dialogTexts();
        assertTrue(dialog, dialog.contains("是否继续冲印？") && dialog.contains("照片分辨率过低，可能会影响冲印质量。"));
        // 重新选择 drops c and keeps b selected.
        Harness.clickDialogButton("重新选择");
        assertEquals("确定(1)", text(picker, R.id.button_activitySelectImage_sure));
        assertEquals(View.GONE, mark(grid, 1, R.id.imageView_adapterImageList_layer));

        tap(grid, 1);
        confirm(picker);
        // 继续冲印 accepts both picks, in pick order.
        Harness.clickDialogButton("继续冲印");
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(b, c), SDKTools.getSelectedImages("photo"));
    }

    @Test
    public void previewDeletesAndPickerApplies() throws Exception {
        SelectImageActivity picker = openPicker(3, 1, "photo");
        GridView grid = (GridView) picker.findViewById(R.id.gridView_imageViewPager);
        // Picks b, c and d in that order, which is also the order the preview receives as
        // imageList.
        tap(grid, 2);
        tap(grid, 1);
        tap(grid, 0);
        click(picker, R.id.button_activitySelectImage_pre);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(Arrays.asList(b, c, d), intent.getStringArrayListExtra("imageList"));
        SelectImagePreviewActivity preview = Robolectric.buildActivity(SelectImagePreviewActivity.class, intent).setup().get();
        // The title counts pages from 1.
        assertEquals("1 of 3", text(preview, R.id.textView_activityBase_title));
        assertTrue("删除 stays clear of 返回", preview.findViewById(R.id.relativelayout_activityBase_rightImage).getLeft()
                >= preview.findViewById(R.id.relativelayout_activityBase_back).getRight());

        final ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager_activitySelectImagePreview);
        // Jumping without animation updates the title at once.
        pager.setCurrentItem(1, false);
        assertEquals("2 of 3", text(preview, R.id.textView_activityBase_title));
        // Pages are told apart by the shown picture's shape: only c (2:1) is marked low.
        Harness.waitFor(() -> pager.getChildCount() == 3 && page(pager, 0).getHeight() > 0
                && page(pager, 1).getHeight() > 0 && page(pager, 2).getHeight() > 0);
        // A page counts as wide when its image view is exactly twice as wide as high, the shape of
        // c's 120 x 60. Exactly one such page must be found.
        int wide = 0;
        for (int i = 0; i < 3; i++) {
            boolean isWide = page(pager, i).getHeight() * 2 == page(pager, i).getWidth();
            wide += isWide ? 1 : 0;
            assertEquals(isWide ? View.VISIBLE : View.GONE,
                    pager.getChildAt(i).findViewById(R.id.imageView_selectImagePreview_notice).getVisibility());
        }
        assertEquals(1, wide);

        // Deletes the current page, at index 1, which is c.
        click(preview, R.id.button_activityBase_rightImageBtn);
        assertTrue(Harness.dialogTexts().contains("确定要删除选中的照片么?"));
        Harness.clickDialogButton("确定");
        // Idling lets the pager rebuild. Index 1 is now d, the last of two pages, so the title
        // reads 2 of 2.
        idle();
        assertEquals("2 of 2", text(preview, R.id.textView_activityBase_title));
        assertEquals(2, pager.getAdapter().getCount());
        // Leaving by the back button still returns RESULT_OK together with the remaining list.
        click(preview, R.id.button_activityBase_backBtn);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Arrays.asList(b, d), result.getStringArrayListExtra("resultList"));

        // The picker applies the returned list: c is unselected and the count falls to 2 of the
        // maximum 3.
        shadowOf(picker).receiveResult(intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("预览(2/3)", text(picker, R.id.button_activitySelectImage_pre));
        assertEquals(View.GONE, mark(grid, 1, R.id.imageView_adapterImageList_layer));
        confirm(picker);
        assertEquals(Arrays.asList(b, d), SDKTools.getSelectedImages("photo"));
    }

    @Test
    public void editedPhotoStaysWithinTheMaximum() throws Exception {
        final SelectImageActivity picker = openPicker(2, 1, "photo");
        GridView grid = (GridView) picker.findViewById(R.id.gridView_imageViewPager);
        // d and c are picked, which fills the maximum of 2.
        tap(grid, 0);
        tap(grid, 1);
        // a1.jpg is written in a's folder with the newest time. Index 3 is a, which is not among
        // the picks.
        edited(picker, photo(new File(new File(a).getParent(), "a1.jpg"), 120, 100, 5000), 3);
        // The rescan finds five photos, yet the count stays at 2, so the edited picture does not
        // push the picks past the maximum.
        Harness.waitFor(() -> ((GridView) picker.findViewById(R.id.gridView_imageViewPager)).getCount() == 5);
        assertEquals("确定(2)", text(picker, R.id.button_activitySelectImage_sure));
    }

    @Test
    public void chosenAlbumStaysAfterAnotherAlbumIsGone() throws Exception {
        // Adds a third folder, Trip, before the picker scans.
        photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip/t.jpg"), 120, 100, 6000);
        final SelectImageActivity picker = openPicker(3, 1, "photo");
        click(picker, R.id.button_activitySelectImage_album);
        ListView albums = (ListView) picker.findViewById(R.id.listView_albumViewPager);
        // Chooses the album at list position 2 and remembers its folder before the album at
        // position 0 is emptied on disk.
        String chosen = ((ImageAlbumBean) albums.getItemAtPosition(2)).getGroupPath();
        albums.performItemClick(null, 2, 2);
        idle();
        // Removing every file in the first album's folder makes that album disappear on the next
        // scan.
        for (File file : new File(((ImageAlbumBean) albums.getItemAtPosition(0)).getGroupPath()).listFiles()) {
            assertTrue(file.delete());
        }
        String edit = photo(new File(chosen, "e.jpg"), 120, 100, 5000);
        edited(picker, edit, 0);
        // The grid may be rebuilt after the scan, so it is looked up again on each poll.
        Harness.waitFor(() -> picker.findViewById(R.id.gridView_imageViewPager) != null
                && paths((GridView) picker.findViewById(R.id.gridView_imageViewPager)).contains(edit));
        List<String> shown = paths((GridView) picker.findViewById(R.id.gridView_imageViewPager));
        // The grid holds exactly the chosen folder's files, so the choice survived the rescan.
        assertEquals(new File(chosen).list().length, shown.size());
        for (String path : shown) {
            assertEquals(chosen, new File(path).getParent());
        }
    }

    /** The edit screen returns a new picture for the one at that index, which was not selected. */
    private static void edited(SelectImageActivity picker, String path, int index) {
        // Calls onActivityResult directly with the edit request code, skipping the edit screen.
        picker.onActivityResult(SelectImageActivity.IMAGE_EDIT, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", path).putExtra("index", index));
    }

    // ---- helpers, also used by ImageEditTest ----

    static void storage() {
        // Must run before photos are written or a picker or editor is built, since they read
        // external storage and the image loader.
        MediaStoreProvider.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PPtakeManager.getInstance().initImageLoader(RuntimeEnvironment.getApplication());  // as the app's start does
    }

    static String photo(File file, int width, int height, long seconds) throws Exception {
        // One flat color is enough, because the picker tests look only at sizes, paths and times.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return photo(file, bitmap, seconds);
    }

    static String photo(File file, Bitmap bitmap, long seconds) throws Exception {
        // Creates missing folders so that tests can write into new albums.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The extension chooses PNG or JPEG, so c.png is a real PNG.
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The time is set in milliseconds and fixes the grid's newest-first order. The assert
        // fails if the file system refuses to set it.
        assertTrue(file.setLastModified(seconds * 1000));
        return file.getAbsolutePath();
    }

    /** The SDK asks the app for photos; the picker it opens has scanned the media store. */
    static SelectImageActivity openPicker(int max, int min, String productType) throws Exception {
        // A bare activity acts as the app screen the SDK calls from, and its shadow captures the
        // intent it is asked to start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("images", new ArrayList<String>());
        SDKTools.getSelectedImages(productType);  // as the SDK does first: the picks are kept for this product
        // The strings \"100\" and \"80\" are the limits the low-resolution checks use. The map
        // carries an empty images list.
        PPtakeTools.getInstance().clientListener.getSelectImageView(host, "100", "80", max, min, map, false, productType);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
        final SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        // The grid exists only after the scan, so it is polled until it is present and has at
        // least one cell.
        Harness.waitFor(() -> {
            GridView grid = (GridView) picker.findViewById(R.id.gridView_imageViewPager);  // built after the scan
            return grid != null && grid.getChildCount() > 0;
        });
        return picker;
    }

    /** 确定 ignores a click within 500 ms of the last one (real clock), so wait that out first. */
    static void confirm(Activity picker) throws InterruptedException {
        Thread.sleep(550);
        click(picker, R.id.button_activitySelectImage_sure);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs queued main-looper work so the click's posted effects land before the caller
        // asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View cell(GridView grid, int position) {
        idle();
        // getChildAt counts from the first visible cell, so the position is shifted by it. Idling
        // first lets the grid lay out.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static int mark(GridView grid, int position, int id) {
        return cell(grid, position).findViewById(id).getVisibility();
    }

    /** One tap on a grid cell: it counts once the 300 ms double-click wait is over. */
    static void tap(GridView grid, int position) {
        cell(grid, position).findViewById(R.id.button_adapterImageList_click).performClick();
        // 350 ms on the looper's clock clears the 300 ms window with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    static List<String> paths(GridView grid) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Reads adapter items rather than views, so cells that are off screen count too.
            list.add(((ImageInfoBean) grid.getItemAtPosition(i)).getImagePath());
        }
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View page(ViewPager pager, int index) {
        // The index counts the pager's child views, which need not follow page order; that is why
        // pages are told apart by shape.
        return pager.getChildAt(index).findViewById(R.id.imageView_selectImagePreview_image);
    }
}
