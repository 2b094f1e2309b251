/*
 * A lazily created singleton that links an SDK callback interface to this app's screens.
 * setSDKToolsClientListener hands clientListener to SDKTools. Its callbacks show an upload
 * progress dialog, start payment with the amount converted to currency units, record an image
 * aspect ratio, open image selection, open login, or log out. getSelectImageView stores the
 * selection limits in this singleton's fields, so the getters return meaningful values only after
 * that callback has run. Other code reads those values through the getters.
 */
package com.prilano.pptake.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivara.digitalprint.interfaces.OnClientListener;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.view.CustomProgressDialog;
import com.prilano.pptake.PPtakeGlobal;
import com.prilano.pptake.activity.image.SelectImageActivity;
import com.prilano.pptake.activity.login.PPtakeLoginActivity;
import com.prilano.pptake.alipay.OrderPayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PPtakeTools {
    public static final String      TAG                      = PPtakeTools.class.getSimpleName();
    /**
     * Image paths for the current selection. setSelectImageParams empties it and may replace it
     * with the caller's own list.
     */
    private              List<String> successImages = new ArrayList<String>();
    private              int         minWidth;
    private              int         minHeigth;
    private              int         maxCount;
    private              int         minCount;
    /**
     * Width-to-height ratio reported through setImageRatioInfo. It stays 0 until that callback
     * runs.
     */
    private              float       processRatio;
    private              Map<Object, Object> callbackInfo;
    private              boolean     bUpload;
    private              String      productType;
    private static PPtakeTools instance = null;

    public static PPtakeTools getInstance()
    {
        if(instance == null){
            instance = new PPtakeTools();
        }
        return instance;
    }

    public List<String> getSuccessImages()
    {
        return successImages;
    }

    public float getProcessRatio()
    {
        return this.processRatio;
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public int getMinHeigth()
    {
        return minHeigth;
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public int getMinCount()
    {
        return minCount;
    }

    public Map<Object, Object> getCallbackInfo()
    {
        return callbackInfo;
    }

    public boolean isbUpload()
    {
        return bUpload;
    }

    public String getProductType()
    {
        return productType;
    }

    /**
     * Passes the clientListener field itself, so every call registers the same listener object.
     */
    public void setSDKToolsClientListener()
    {
        SDKTools.setOnClientListener(clientListener);
    }

    /**
     * One dialog shared across progress callbacks. It is created on the first report and dropped
     * once the finished count equals the total, so the next upload builds a fresh dialog.
     */
    private CustomProgressDialog customProgressDialog = null;
    public OnClientListener clientListener = new OnClientListener() {
        @Override
        public void setUploadProcess( Context context, String finishCount, String totleCount )
        {
            Log.e(TAG, "setUploadProcess");
            Log.e(TAG, finishCount + "-" + totleCount);
            if(customProgressDialog == null){
                customProgressDialog = CustomProgressDialog.createDialog(context);
                customProgressDialog.setCustomNotice("正在上传图片");
                customProgressDialog.setCancelable(false);
            }

            // The counts arrive as strings and are compared as text, so "3" and "03" are not
            // equal. Otherwise both are parsed as ints, and non-numeric text throws
            // NumberFormatException.
            if(finishCount.equals(totleCount)){
                customProgressDialog.dismiss();
                customProgressDialog = null;
            }else{
                customProgressDialog.setCustomIndex(Integer.valueOf(finishCount), Integer.valueOf(totleCount));
                if (!customProgressDialog.isShowing())
                    customProgressDialog.show();
            }
        }

        @Override
        public void payForPPTakeProduct( Context context, Map<Object, Object> productInfo )
        {
            Log.e(TAG, "payForPPTakeProduct");
            // total_pay is read as hundredths, so 1250 becomes 12.5, and it is passed on as the
            // string "12.5".
            float money = Float.valueOf(productInfo.get("total_pay").toString()) / 100;
            // The context must be an Activity, because the cast before startActivity throws
            // ClassCastException otherwise.
            Intent intent = new Intent();
            intent.setClass(context, OrderPayActivity.class);
            // Concatenating with "" turns a missing map entry into the text "null" rather than a
            // null extra.
            intent.putExtra("accept_phone", productInfo.get("accept_phone") + "");
            intent.putExtra("print_no", productInfo.get("print_no") + "");
            intent.putExtra("money", String.valueOf(money));
            ((Activity) context).startActivity(intent);
        }

        @Override
        public void setImageRatioInfo( float xRatio, float yRatio )
        {
            // Float division, so 4 and 3 give about 1.333. A yRatio of 0 yields Infinity or NaN
            // instead of throwing.
            processRatio = xRatio / yRatio;
        }

        @Override
        public void getSelectImageView( Context context, String minWidth, String minHeigth, int maxCount, int minCount, Map<Object, Object> callbackMap, boolean bUploadImage, String productType )
        {
            Log.e(TAG, "getSelectImageView");
            // The parameters are stored before the activity starts, so the new screen can read
            // them through the getters.
            setSelectImageParams(minWidth, minHeigth, maxCount, minCount, callbackMap, bUploadImage, productType);
            Intent selectIntent = new Intent(context, SelectImageActivity.class);
            context.startActivity(selectIntent);
        }

        @Override
        public void loginToSystem( Context context )
        {
            Log.e(TAG, "loginToSystem");
            Intent loginIntent = new Intent(context, PPtakeLoginActivity.class);
            context.startActivity(loginIntent);    //打开登录界面
        }

        @Override
        public void logout( Context context, String type )
        {
            Log.e(TAG, "logout");
            new PPtakeSharedPrefence(context).saveUserLoginState(false);    //清除本地保存的登录信息
            // The type is compared with equals, so a null type throws NullPointerException. Only
            // "qq" also ends the QQ session, and only when the client exists and its session is
            // valid.
            if (type.equals("qq")){
                if (PPtakeGlobal.mTencent != null && PPtakeGlobal.mTencent.isSessionValid())
                    PPtakeGlobal.mTencent.logout(context);  //退出QQ账号
            }else if (type.equals("webchat")){

            }

        }
    };

    private void setSelectImageParams( String minWidth, String minHeigth, int maxCount, int minCount, Map<Object, Object> callbackMap, boolean bUploadImage, String productType )
    {
        // A non-numeric string throws NumberFormatException here, and every field after the
        // failing line keeps its old value.
        this.minWidth = Integer.valueOf(minWidth);
        this.minHeigth = Integer.valueOf(minHeigth);
        this.maxCount = maxCount;
        this.minCount = minCount;
        this.callbackInfo = callbackMap;
        this.bUpload = bUploadImage;
        this.productType = productType;
        // The old list is emptied first. If callbackMap holds "images", successImages becomes that
        // same list object, so a later call's clear empties the caller's list too.
        this.successImages.clear();
        if (callbackMap != null && callbackMap.containsKey("images")) {
            this.successImages = (List<String>) callbackMap.get("images");
        }
    }
}
