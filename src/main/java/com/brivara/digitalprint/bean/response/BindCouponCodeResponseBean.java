package com.brivara.digitalprint.bean.response;

import android.util.Log;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：绑定优惠码的返回，type 1 为优惠券，2 为红包
 */
public class BindCouponCodeResponseBean extends BaseResponseBean {
    public static final String TAG = BindCouponCodeResponseBean.class.getSimpleName();
    public  int                type = 0;

    public BindCouponCodeResponseBean(String response) {
        super(response);

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.optString("ErrorMsg", "");
            if (status == 1) {
                type = jsonData.optInt("Type", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
