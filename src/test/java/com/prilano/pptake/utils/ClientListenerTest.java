/*
 * Exercises the OnClientListener held by the PPtakeTools singleton, calling it as an SDK screen
 * would and checking what the app does in reply. One test follows upload progress through the
 * dialog Harness reports. One passes a crop ratio through the image picker to the crop screen. One
 * checks that logout undoes a QQ login. Robolectric builds each screen, and started screens are
 * read from the starting activity's shadow.
 */
package com.prilano.pptake.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brivara.digitalprint.activity.gifts.GiftsProductInfoActivity;
import com.brivara.digitalprint.interfaces.OnClientListener;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.stubs.device.MediaStoreProvider;
import com.prilano.pptake.Harness;
import com.prilano.pptake.PPtakeGlobal;
import com.prilano.pptake.R;
import com.prilano.pptake.activity.image.ImageProcessActivity;
import com.prilano.pptake.activity.image.SelectImageActivity;
import com.prilano.pptake.activity.login.PPtakeLoginActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientListenerTest {

    /**
     * Taken from the PPtakeTools singleton, so every test here calls the same listener object.
     */
    private final OnClientListener listener = PPtakeTools.getInstance().clientListener;

    /**
     * The dialog text is done/total followed by a status line; a report where done equals total,
     * whether first or last, leaves no dialog.
     */
    @Test
    public void uploadProgressShowsDoneOfAllAndClosesAtTheEnd() {
        Activity sdkScreen = Robolectric.buildActivity(GiftsProductInfoActivity.class).setup().get();
        listener.setUploadProcess(sdkScreen, "2", "2");   // all done at the first report: nothing stays shown
        assertNull(Harness.latestDialog());
        // From 1 of 3 a dialog appears, and the next report changes its count to 2/3.
        listener.setUploadProcess(sdkScreen, "1", "3");
        assertEquals("1/3\n正在上传图片\n", Harness.dialogTexts());
        listener.setUploadProcess(sdkScreen, "2", "3");
        assertEquals("2/3\n正在上传图片\n", Harness.dialogTexts());
        listener.setUploadProcess(sdkScreen, "3", "3");
        assertNull(Harness.latestDialog());
    }

    /**
     * A photo on mounted external storage is found through the registered media store. The ratio 3
     * to 4 must reach the crop screen as 3 / 4 = 0.75 in the aspectRatio extra, together with the
     * photo's path.
     */
    @Test
    public void cropRatioReachesTheCropScreen() throws Exception {
        Activity sdkScreen = Robolectric.buildActivity(GiftsProductInfoActivity.class).setup().get();
        PPtakeManager.getInstance().initImageLoader(sdkScreen);   // as the welcome screen does
        // Registered so the picker's image query is answered from the files under external
        // storage.
        MediaStoreProvider.register();
        // Marks external storage as mounted, so the directory written below is treated as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        // Writes a real JPEG file so the media store lists it under a .jpg name with the
        // image/jpeg type.
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        listener.setImageRatioInfo(3, 4);
        listener.getSelectImageView(sdkScreen, "600", "800", 1, 1, new HashMap<Object, Object>(), false, "photo");
        Intent pick = shadowOf(sdkScreen).getNextStartedActivity();
        final SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        // The grid fills asynchronously, so the test waits until it exists and holds the single
        // photo.
        Harness.waitFor(() -> grid(picker) != null && grid(picker).getChildCount() == 1);

        // a double tap on the photo opens the crop screen
        ViewGroup cell = (ViewGroup) grid(picker).getChildAt(0);
        // Two clicks on the same cell make the double tap; a single click is not checked here.
        cell.findViewById(R.id.button_adapterImageList_click).performClick();
        cell.findViewById(R.id.button_adapterImageList_click).performClick();
        // peekNextStartedActivity looks without consuming, so getNextStartedActivity can still
        // take the crop intent afterwards.
        Harness.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageProcessActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("imagePath"));
        // 3 / 4 gives 0.75; the small tolerance allows for float rounding.
        assertEquals(0.75f, crop.getFloatExtra("aspectRatio", 0), 0.0001f);
    }

    /**
     * loginToSystem only has to start PPtakeLoginActivity. The QQ session and the saved login flag
     * are then set by hand, and logout with "qq" must clear both.
     */
    @Test
    public void loginOpensTheLoginScreenAndLogoutClearsTheLogin() {
        Activity sdkScreen = Robolectric.buildActivity(GiftsProductInfoActivity.class).setup().get();
        listener.loginToSystem(sdkScreen);
        assertEquals(PPtakeLoginActivity.class.getName(),
                shadowOf(sdkScreen).getNextStartedActivity().getComponent().getClassName());

        // signed in with QQ, as the login screen leaves it
        PPtakeGlobal.mTencent = Tencent.createInstance("1000000001", sdkScreen);
        PPtakeGlobal.mTencent.login(sdkScreen, "all", null);
        // Sets the saved login state to true, so the assertion after logout shows that logout
        // itself cleared it.
        new PPtakeSharedPrefence(sdkScreen).saveUserLoginState(true);

        listener.logout(sdkScreen, "qq");
        assertFalse(new PPtakeSharedPrefence(sdkScreen).getUserLoginState());
        assertFalse(PPtakeGlobal.mTencent.isSessionValid());
    }

    /**
     * The wait condition checks this for null before counting children.
     */
    private static GridView grid(SelectImageActivity picker) {
        return (GridView) picker.findViewById(R.id.gridView_imageViewPager);
    }
}
