/*
 * Static helpers shared by the tests. server() starts one PrintServer on a free port and points
 * Global.serviceAddress at it on every call. waitFor runs the main looper until a condition holds,
 * which is how replies from background threads reach their callbacks. latestDialog, dialogTexts,
 * texts and clickDialogButton read or tap views by walking the view tree of the latest showing
 * dialog or of a given view.
 */
package com.prilano.pptake;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivara.digitalprint.model.Global;
import com.brivara.stubs.server.PrintServer;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the print-service stand-in, waiting for replies, reading dialogs. */
public final class Harness {

    /**
     * Kept for the life of the class, so later calls reuse the running server.
     */
    private static PrintServer server;

    private Harness() {
    }

    /** Starts the stand-in once and points the service address at it. */
    public static PrintServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; baseUrl() reports it.
            server = new PrintServer(0);
            server.start();
        }
        // The address is set even when the server was already running, which is how tests that
        // change the address restore it.
        Global.serviceAddress = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive from background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The looper is idled before each check, so a condition that is already true returns after
        // one pass. Otherwise the loop sleeps 20 ms so background threads can post, and gives up
        // after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as no dialog, which lets tests wait for a
        // loading dialog to close.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All visible texts of a dialog or a screen, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String dialogTexts() {
        Dialog dialog = latestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the button of the latest dialog that shows the given text. */
    public static void clickDialogButton(String text) {
        Dialog dialog = latestDialog();
        assertTrue("no dialog", dialog != null);
        // Tapping runs only after checking that a dialog and a matching button exist; the idle
        // afterwards runs the work the click posted.
        Button button = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String text) {
        // Only visible buttons whose text exactly equals the given text match. The search is
        // depth-first in child order, and the first match wins.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible skips its whole subtree. Buttons and radio buttons are
        // TextViews, so their labels are collected too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
