package com.brivara.digitalprint.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * The calls the SDK makes back into the app that embeds it (set through
 * SDKTools.setOnClientListener).
 */
public interface OnClientListener {

    /**
     * Reports how many of the product's images have been uploaded so far.
     */
    void setUploadProcess(Context context, String finishCount, String totleCount);

    /**
     * Asks the app to pay for an order; productInfo holds "total_pay" (fen), "accept_phone" and
     * "print_no".
     */
    void payForPPTakeProduct(Context context, Map<Object, Object> productInfo);

    /**
     * Gives the width/height ratio that the product's pictures are cropped to.
     */
    void setImageRatioInfo(float xRatio, float yRatio);

    /**
     * Asks the app to let the user pick pictures for the product; the app answers through
     * SDKTools.setSelectedImages. callbackMap holds the product's pictures picked before under
     * "images".
     */
    void getSelectImageView(Context context, String minWidth, String minHeigth, int maxCount, int minCount,
                            Map<Object, Object> callbackMap, boolean bUploadImage, String productType);

    /**
     * Asks the app to show its sign-in screen; the app answers through SDKTools.loginComplete.
     */
    void loginToSystem(Context context);

    /**
     * Tells the app that the user signed out; type is the way the user had signed in ("qq",
     * "webchat", ...).
     */
    void logout(Context context, String type);
}
