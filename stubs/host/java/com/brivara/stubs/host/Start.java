/*
 * The start command's host part (not a test): Robolectric stands in for the phone. It starts the
 * print-service stand-in, points the service address at it, registers the media-store stand-ins,
 * opens the launcher screen and prints what the screen shows. Run: mvn -q test-compile exec:exec@start
 */
package com.brivara.stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivara.digitalprint.model.Global;
import com.brivara.stubs.device.MediaStoreProvider;
import com.brivara.stubs.device.ShadowMediaScannerConnection;
import com.brivara.stubs.server.PrintServer;
import com.prilano.pptake.PPtakeWelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnection.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PrintServer server = new PrintServer(0);
        server.start();
        try {
            Global.serviceAddress = server.baseUrl();
            MediaStoreProvider.register();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity activity = Robolectric.buildActivity(PPtakeWelcomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: " + activity.getClass().getSimpleName() + " (print service at " + server.baseUrl() + ")");
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
