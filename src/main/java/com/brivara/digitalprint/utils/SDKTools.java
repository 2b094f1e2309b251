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

    private static final Pattern PAY_FIELD = Pattern.compile("(\\w+)=\\{([^}]*)\\}");

    private static OnClientListener onClientListener = null;
    private static Context appContext = null;
    /** The current product's pictures, in the order they were picked. */
    private static final List<String> selectedImages = new ArrayList<String>();

    /** The last pay result: statecode 0 paid, 1 not paid. */
    private static String payStateCode = "";
    private static String payOrderNo = "";
    private static String payNotify = "";

    public static void setOnClientListener(OnClientListener listener) {
        onClientListener = listener;
    }

    public static OnClientListener getOnClientListener() {
        return onClientListener;
    }

    /**
     * Keeps the user ("" = nobody signed in) and opens the SDK's first screen.
     */
    public static void showPPTakeWith(Context context, String userInfo) {
        appContext = context.getApplicationContext();
        Global.userInfo = parseUserInfo(userInfo);
        Intent intent = new Intent(context, GiftsProductActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The app's sign-in screen reports the signed-in user.
     */
    public static void loginComplete(String userInfo) {
        Global.userInfo = parseUserInfo(userInfo);
    }

    /**
     * The app reports an order's pay result as "statecode={0|1};order_no={...};notify={...};".
     */
    public static void payComplete(String result) {
        Log.e(TAG, "payComplete : " + result);
        String stateCode = "";
        String orderNo = "";
        String notify = "";
        if (result != null) {
            Matcher matcher = PAY_FIELD.matcher(result);
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                if ("statecode".equals(key)) {
                    stateCode = value;
                } else if ("order_no".equals(key)) {
                    orderNo = value;
                } else if ("notify".equals(key)) {
                    notify = value;
                }
            }
        }
        payStateCode = stateCode;
        payOrderNo = orderNo;
        payNotify = notify;
        if (appContext != null && notify.length() > 0) {
            Toast.makeText(appContext, notify, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The app's picking screen reports the picked pictures; they become the current product's
     * pictures and the picking screen closes. The two strings are not used by this build (the app
     * passes "").
     */
    public static void setSelectedImages(Context context, List<String> images, String extra1, String extra2) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        selectedImages.clear();
        if (images != null) {
            selectedImages.addAll(images);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * A copy of the current product's pictures (the app keeps and clears the list it is given).
     */
    public static List<String> getSelectedImages() {
        return new ArrayList<String>(selectedImages);
    }

    private static JSONObject parseUserInfo(String userInfo) {
        if (userInfo == null || userInfo.trim().length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(userInfo);
        } catch (JSONException e) {
            Log.e(TAG, "parseUserInfo : " + e.getMessage());
            return new JSONObject();
        }
    }
}
