package com.brivara.digitalprint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.brivara.digitalprint.activity.gifts.GiftsProductActivity;
import com.brivara.digitalprint.interfaces.OnClientListener;
import com.brivara.digitalprint.model.Global;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's entry points for the app: the app's listener, the start screen, and the answers to
 * the listener's calls (sign-in, payment, picked pictures).
 */
public class SDKTools {
    public static final String TAG = SDKTools.class.getSimpleName();

    private static final Pattern PAY_NOTIFY = Pattern.compile("notify=\\{([^}]*)\\}");

    private static OnClientListener onClientListener = null;
    private static Context appContext = null;
    /** The current product's pictures, in the order they were picked. */
    private static final List<String> selectedImages = new ArrayList<String>();

    public static void setOnClientListener(OnClientListener listener) {
        onClientListener = listener;
    }

    public static OnClientListener getOnClientListener() {
        return onClientListener;
    }

    /** Keeps the user ("" = nobody signed in) and opens the SDK's first screen. */
    public static void showPPTakeWith(Context context, String userInfo) {
        appContext = context.getApplicationContext();
        Global.userInfo = parseUserInfo(userInfo);
        context.startActivity(new Intent(context, GiftsProductActivity.class));
    }

    public static void loginComplete(String userInfo) {
        Global.userInfo = parseUserInfo(userInfo);
    }

    /** The pay result, "statecode={0|1};order_no={...};notify={...};": its notify is shown. */
    public static void payComplete(String result) {
        Log.e(TAG, "payComplete : " + result);
        Matcher matcher = PAY_NOTIFY.matcher(result);
        if (matcher.find()) {
            Toast.makeText(appContext, matcher.group(1), Toast.LENGTH_SHORT).show();
        }
    }

    /** The picked pictures become the current product's pictures; the picking screen closes. */
    public static void setSelectedImages(Context context, List<String> images, String extra1, String extra2) {
        selectedImages.clear();
        selectedImages.addAll(images);
        ((Activity) context).finish();
    }

    /** A copy: the app keeps and clears the list it is given. */
    public static List<String> getSelectedImages() {
        return new ArrayList<String>(selectedImages);
    }

    private static JSONObject parseUserInfo(String userInfo) {
        try {
            return new JSONObject(userInfo);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
