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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's entry points for the app: the app's listener, the start screen, and the answers to
 * the listener's calls (sign-in, payment, picked pictures).
 */
public class SDKTools {
    public static final String TAG = SDKTools.class.getSimpleName();

    /**
     * Takes the text between "notify={" and the next "}": "notify={Paid};" yields "Paid".
     */
    private static final Pattern PAY_NOTIFY = Pattern.compile("notify=\\{([^}]*)\\}");

    private static OnClientListener onClientListener = null;
    private static Context appContext = null;
    /** Each product's pictures, in the order they were picked, kept under its product id. */
    private static final Map<String, List<String>> selectedImages = new HashMap<String, List<String>>();
    /** The product whose picker was opened last. */
    private static String pickingProductId = null;

    public static void setOnClientListener(OnClientListener listener) {
        onClientListener = listener;
    }

    public static OnClientListener getOnClientListener() {
        return onClientListener;
    }

    /** Keeps the user ("" = nobody signed in) and opens the SDK's first screen. */
    public static void showPPTakeWith(Context context, String userInfo) {
        // payComplete's toast uses this context, so this method must run before payComplete.
        appContext = context.getApplicationContext();
        // Text that is not a JSON object, including "", becomes an empty JSONObject.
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
        // A result without a notify part shows nothing.
        if (matcher.find()) {
            Toast.makeText(appContext, matcher.group(1), Toast.LENGTH_SHORT).show();
        }
    }

    /** The picked pictures become the pictures of the product that opened the picker; the picking screen closes. */
    public static void setSelectedImages(Context context, List<String> images, String extra1, String extra2) {
        // Stored under the product last passed to getSelectedImages. The list is copied, so later
        // changes to images do not reach the stored list.
        selectedImages.put(pickingProductId, new ArrayList<String>(images));
        ((Activity) context).finish();
    }

    /** A copy of the product's pictures (none if not picked before); the picker opened next picks for it. */
    public static List<String> getSelectedImages(String productId) {
        // Besides reading, this names the product that the next setSelectedImages call stores for.
        pickingProductId = productId;
        List<String> images = selectedImages.get(productId);
        // A copy, so callers cannot change the stored list.
        return images == null ? new ArrayList<String>() : new ArrayList<String>(images);
    }

    private static JSONObject parseUserInfo(String userInfo) {
        try {
            return new JSONObject(userInfo);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
