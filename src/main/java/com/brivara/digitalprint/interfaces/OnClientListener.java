package com.brivara.digitalprint.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * The calls the SDK makes back into the app that embeds it (set through
 * SDKTools.setOnClientListener).
 */
public interface OnClientListener {

    /**
     * Both counts arrive as strings, not numbers.
     */
    void setUploadProcess(Context context, String finishCount, String totleCount);

    /** productInfo holds "total_pay" (fen), "accept_phone" and "print_no". */
    void payForPPTakeProduct(Context context, Map<Object, Object> productInfo);

    void setImageRatioInfo(float xRatio, float yRatio);

    /** The app answers through SDKTools.setSelectedImages; callbackMap's "images" are the pictures picked before. */
    void getSelectImageView(Context context, String minWidth, String minHeigth, int maxCount, int minCount,
                            Map<Object, Object> callbackMap, boolean bUploadImage, String productType);

    /** The app answers through SDKTools.loginComplete. */
    void loginToSystem(Context context);

    /** type is the way the user had signed in ("qq", "webchat", ...). */
    void logout(Context context, String type);
}
