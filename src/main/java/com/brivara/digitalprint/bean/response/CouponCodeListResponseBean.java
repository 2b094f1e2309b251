package com.brivara.digitalprint.bean.response;

import android.util.Log;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：用户优惠券/红包列表的返回（CouponList）
 */
public class CouponCodeListResponseBean extends BaseResponseBean {
    public static final String TAG = CouponCodeListResponseBean.class.getSimpleName();
    public  JSONArray          couponList = new JSONArray();

    public CouponCodeListResponseBean(String response) {
        super(response);

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.optString("ErrorMsg", "");
            if (status == 1) {
                String data = jsonData.optString("CouponList", "");
                if (data.trim().length() != 0) {
                    couponList = new JSONArray(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
