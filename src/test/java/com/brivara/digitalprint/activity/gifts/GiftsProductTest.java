/*
 * Drives the gifts screens under Robolectric against the PrintServer that Harness starts. The
 * first test waits for the tab and ad-dot rows to fill from the server, switches tabs, taps the ad
 * banner, opens a product from a page's grid and runs the image picker to check that picks stay
 * with their product. The second test advances the auto-turning ad pager by running the main
 * looper, then checks the selected dot and which ad links start a screen. The third points the
 * service address at a closed port and expects the network error toast for both loads. The private
 * helpers tap the banner, open a grid's first item, find a page's grid by product name and read
 * which dot is selected.
 */
package com.brivara.digitalprint.activity.gifts;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.stubs.device.MediaStoreProvider;
import com.brivara.stubs.server.PrintServer;
import com.prilano.pptake.Harness;
import com.prilano.pptake.activity.image.SelectImageActivity;
import com.prilano.pptake.utils.PPtakeTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftsProductTest {

    @Test
    public void tabsGridAdsAndPickedPicturesComeBack() throws Exception {
        // server() starts the server only once and always resets Global.serviceAddress to it, so
        // an address changed by another test does not carry over.
        PrintServer server = Harness.server();
        // The PPtakeTools singleton is set up before the screen is built; this test later reads
        // its max count and its success images.
        PPtakeTools.getInstance().setSDKToolsClientListener();
        final GiftsProductActivity activity = Robolectric.buildActivity(GiftsProductActivity.class).setup().get();
        final RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_activityGiftsProduct_tabLayout);
        final ViewGroup dots = (ViewGroup) activity.findViewById(R.id.indicator_activityGiftsProduct);
        // The tabs and dots are built only after the server's reply, which arrives on a background
        // thread. waitFor runs the main looper until there are two of each; reading them right
        // after setup would find none.
        Harness.waitFor(() -> tabs.getChildCount() == 2 && dots.getChildCount() == 2);

        // texts() writes each visible TextView's text followed by a newline, so the two radio tabs
        // read back in layout order.
        assertEquals("摆台\n照片书\n", Harness.texts(tabs));
        ViewPager pages = (ViewPager) activity.findViewById(R.id.vp_activityGiftsProduct_page);
        // Clicking the second tab must move the product ViewPager to index 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());

        // The ad pager has not turned yet, so the tap hits the first ad, whose link is built on
        // the server's base URL.
        tapAd(activity);
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("新品礼品上线", ad.getStringExtra("productTitle"));
        assertEquals(server.baseUrl() + "/page/gifts", ad.getStringExtra("productUrl"));

        // gridOf finds the page whose first product has this name, and openProduct clicks that
        // grid's first item.
        GiftsProductInfoActivity infoActivity = openProduct(activity, gridOf(pages, "方形照片书"));
        assertTrue(Harness.texts(infoActivity.getWindow().getDecorView()).contains("方形照片书\n¥88.00"));

        infoActivity.findViewById(R.id.button_activityGiftsProductInfo_selectPic).performClick();
        Intent pick = shadowOf(infoActivity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // The pick button sets the picker's maximum to 20 before SelectImageActivity starts.
        assertEquals(20, PPtakeTools.getInstance().getMaxCount());

        // Media store data and a mounted external storage state are in place before the picker is
        // built, so its setup finds both.
        MediaStoreProvider.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        List<String> picked = Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        // The two paths are handed back as the picker's selection, and the picker must finish
        // afterwards.
        SDKTools.setSelectedImages(picker, picked, "", "");
        assertTrue(picker.isFinishing());

        // A second product from the other page starts with no picks. Pressing the first product's
        // button again brings back exactly the two paths, so the singleton's success images are
        // reloaded for each product screen.
        GiftsProductInfoActivity other = openProduct(activity, gridOf(pages, "木质摆台 6寸"));
        other.findViewById(R.id.button_activityGiftsProductInfo_selectPic).performClick();
        assertTrue(PPtakeTools.getInstance().getSuccessImages().isEmpty());   // each product keeps its own picks
        infoActivity.findViewById(R.id.button_activityGiftsProductInfo_selectPic).performClick();
        assertEquals(picked, PPtakeTools.getInstance().getSuccessImages());
    }

    /** The ads turn by themselves (the last wraps to the first); the dot and the tapped link follow the page. */
    @Test
    public void adDotsFollowThePageAndOnlyHttpLinksOpen() throws Exception {
        // Only the side effect matters here: the server is running and the address points to it.
        Harness.server();
        final GiftsProductActivity activity = Robolectric.buildActivity(GiftsProductActivity.class).setup().get();
        final ViewGroup dots = (ViewGroup) activity.findViewById(R.id.indicator_activityGiftsProduct);
        Harness.waitFor(() -> dots.getChildCount() == 2);
        ViewPager ads = (ViewPager) activity.findViewById(R.id.viewPager_activityGiftsProduct_advertisement);
        // Before any turn, the first of the two dots carries the selected drawable.
        assertEquals(0, selectedDot(dots));

        // One turn moves the pager and the dot to index 1. The next turn wraps from 1 back to 0,
        // because there are only two ads.
        turn(activity);
        assertEquals(1, ads.getCurrentItem());
        assertEquals(1, selectedDot(dots));
        tapAd(activity);   // "product:P2001" is no web link
        assertNull(shadowOf(activity).getNextStartedActivity());

        turn(activity);
        assertEquals(0, ads.getCurrentItem());
        assertEquals(0, selectedDot(dots));
        // The first ad's link is an http link, so tapping it opens ProductInfoActivity.
        tapAd(activity);
        assertEquals(ProductInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServiceShowsTheNetErrorForBothLists() throws Exception {
        Harness.server();
        // The address is set after server(), so it holds only inside the try; the finally block
        // calls server() again to restore it for later tests.
        Global.serviceAddress = "http://127.0.0.1:1";   // nothing listens there
        try {
            GiftsProductActivity activity = Robolectric.buildActivity(GiftsProductActivity.class).setup().get();
            // Two toasts are expected, one for each failed list request. Only the text of the
            // latest one is checked.
            Harness.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(PPtakeCallService.NET_ERROR_MSG, ShadowToast.getTextOfLatestToast());
            // When the request fails, no tab is built.
            assertEquals(0, ((RadioGroup) activity.findViewById(R.id.rg_activityGiftsProduct_tabLayout)).getChildCount());
        } finally {
            Harness.server();
        }
    }

    /** Waits for the next turn (every 3 s) and lets it end: a frame drawn after it, as on a device. */
    private static void turn(GiftsProductActivity activity) {
        // Idling for 4 seconds passes one 3-second turn but stops short of the second, which would
        // come at 6 seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        activity.getWindow().getDecorView().draw(new Canvas());
    }

    /**
     * Reads each dot's background through its shadow. The assertion inside fails if a second dot
     * is also selected; -1 means no dot is selected.
     */
    private static int selectedDot(ViewGroup dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.advertising_select) {
                assertEquals("one dot selected", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private static void tapAd(GiftsProductActivity activity) {
        View ads = activity.findViewById(R.id.viewPager_activityGiftsProduct_advertisement);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, make a tap rather than a drag, so the pager
        // treats it as a click on its current page.
        ads.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ads.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    private static GiftsProductInfoActivity openProduct(GiftsProductActivity activity, GridView grid) {
        // getView builds a fresh row for position 0 only so there is a view to pass; the item
        // click listener receives position 0 and id 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftsProductInfoActivity.class.getName(), info.getComponent().getClassName());
        // Robolectric does not start the next activity by itself, so the test builds it from the
        // captured intent, which carries the extras.
        return Robolectric.buildActivity(GiftsProductInfoActivity.class, info).setup().get();
    }

    private static GridView gridOf(ViewGroup pages, String productName) {
        // The loop has no end condition and ends only when a grid's first product name matches;
        // pages are matched by content, not by their index.
        for (int i = 0; ; i++) {
            GridView grid = (GridView) pages.getChildAt(i).findViewById(R.id.grid_wood_viewpager);
            if (productName.equals(((GiftsProductBean) grid.getAdapter().getItem(0)).getProductName())) {
                return grid;
            }
        }
    }
}
