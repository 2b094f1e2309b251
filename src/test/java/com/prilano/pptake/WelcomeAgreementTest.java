/*
 * Checks the first-run agreement dialog of the welcome screen. Its message has exactly one link
 * span, covering the agreement name. Agreeing stores the flag and requests permissions with code
 * 100, including writing external storage; declining finishes the screen and leaves the flag
 * unset. Each test builds the activity with fresh app data, so the dialog shows in both tests.
 */
package com.prilano.pptake;

import android.Manifest;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.prilano.pptake.utils.PPtakeSharedPrefence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAgreementTest {

    @Test
    public void firstRunAsksForAgreementThenPermissions() {
        PPtakeWelcomeActivity activity = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup().get();

        // The dialog is shown during setup; latestDialog() would return null if it had been
        // closed.
        TextView message = (TextView) Harness.latestDialog().findViewById(R.id.textView_CustomDialog_message);
        Spanned text = (Spanned) message.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The span's start and end must cover exactly the agreement name inside the sentence.
        assertEquals(1, links.length);
        assertTrue(text.toString().contains("阅读《隐私政策和服务协议》了解详情"));
        assertEquals("隐私政策和服务协议",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The other wording is read from all the dialog's visible texts, not from the message
        // view.
        assertTrue(Harness.dialogTexts().contains("服务协议和隐私政策"));

        Harness.clickDialogButton("同意");

        assertTrue(new PPtakeSharedPrefence(activity).isAgreeClause());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Agreeing leads straight to the permission request with code 100.
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void declineClosesTheScreen() {
        PPtakeWelcomeActivity activity = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup().get();

        Harness.clickDialogButton("暂不使用");

        assertTrue(activity.isFinishing());
        // Declining must leave the stored flag unset as well as finishing the screen.
        assertTrue(!new PPtakeSharedPrefence(activity).isAgreeClause());
    }
}
