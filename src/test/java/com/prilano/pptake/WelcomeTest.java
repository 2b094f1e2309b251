/*
 * Drives the welcome activity under Robolectric against the server that Harness runs. Each test
 * first seeds shared preferences, permission grants or Global.userInfo, then builds the activity.
 * It waits for the splash image and checks which screen the activity starts next. Global.userInfo
 * is a static field that the activity and the assertions both read, so each test sets what it
 * needs before the activity is built. The countdown is advanced by idling the main looper for a
 * set time rather than by waiting on the real clock.
 */
package com.prilano.pptake;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.activity.gifts.GiftsProductActivity;
import com.brivara.digitalprint.model.Global;
import com.prilano.pptake.utils.PPtakeSharedPrefence;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen against the print-service stand-in (the agreement dialog: WelcomeAgreementTest). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * The same three-element order is used when granting through the shadow application and when
     * passing result arrays to onRequestPermissionsResult, so each result indexes into this array.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET
    };

    /**
     * The productUrl the image tap must carry. It is built from the server's base URL in setUp so
     * that it matches the address Harness.server() listens on.
     */
    private String welcomeLink;

    @Before
    public void setUp() throws Exception {
        welcomeLink = Harness.server().baseUrl() + "/page/welcome";
    }

    @Test
    public void imageFromServiceThenCountdownOpensStartScreenWithStoredUser() throws Exception {
        // Seeds a stored, logged-in user so that the later UserID check proves the activity copied
        // it from the preferences into Global.userInfo.
        Application app = RuntimeEnvironment.getApplication();
        PPtakeSharedPrefence prefs = new PPtakeSharedPrefence(app);
        prefs.saveUserInfo("{\"UserID\":\"777\",\"UserName\":\"stored\"}");
        prefs.saveUserLoginState(true);
        shadowOf(app).grantPermissions(PERMISSIONS);

        PPtakeWelcomeActivity activity = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup().get();
        // No agreement was saved in this test, so the dialog appears and is answered with its 同意
        // button.
        Harness.clickDialogButton("同意");
        ImageView image = waitForImage(activity);

        assertTrue(image.getDrawable() != null);
        // The image is shown but the countdown has not yet run out, so no screen has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Four seconds on the main looper's clock let the countdown finish and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftsProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("777", Global.userInfo.getString("UserID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnImageOpensItsLinkPage() throws Exception {
        // The agreement is saved up front, so no dialog comes up and the test goes straight to the
        // permission result.
        new PPtakeSharedPrefence(RuntimeEnvironment.getApplication()).saveAgreeClause(true);
        PPtakeWelcomeActivity activity = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup().get();
        // A fresh int array holds zeros, the value of PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        int[] granted = new int[PERMISSIONS.length];
        activity.onRequestPermissionsResult(100, PERMISSIONS, granted);
        ImageView image = waitForImage(activity);

        // Tapping the image before the countdown ends opens the product page with the welcome link
        // and closes this screen.
        image.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(welcomeLink, next.getStringExtra("productUrl"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeCountdownEndsOpensNothing() throws Exception {
        new PPtakeSharedPrefence(RuntimeEnvironment.getApplication()).saveAgreeClause(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<PPtakeWelcomeActivity> screen = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup();
        waitForImage(screen.get());
        // Back is pressed while the countdown still runs, and the activity is then destroyed.
        // Idling four seconds afterward shows that no screen is started late.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionAsksForManualGrantAndSkipStillOpensStartScreen() throws Exception {
        // A user is held in memory only, with no stored login. The final assertion expects
        // Global.userInfo to be empty after the skip.
        Global.userInfo = new JSONObject("{\"UserID\":\"1\"}");
        PPtakeWelcomeActivity activity = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup().get();
        Harness.clickDialogButton("同意");
        // The second permission is refused, which brings up the dialog asking for a manual grant.
        activity.onRequestPermissionsResult(100, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertTrue(Harness.dialogTexts().contains("已禁用权限，请手动授予"));

        // Even with a permission refused, the skip button opens the start screen.
        activity.findViewById(R.id.button_activityPPtakeWelcome).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftsProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, Global.userInfo.length());
    }

    /**
     * Harness.waitFor polls until the image view's tag differs from the empty string, so a slow
     * image from the server only delays the test.
     */
    private static ImageView waitForImage(PPtakeWelcomeActivity activity) throws Exception {
        final ImageView image = (ImageView) activity.findViewById(R.id.imageView_activityPPtakeWelcome);
        Harness.waitFor(() -> !"".equals(image.getTag()));
        return image;
    }
}
