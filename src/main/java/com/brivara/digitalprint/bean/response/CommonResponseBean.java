package com.brivara.digitalprint.bean.response;

import android.util.Log;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：只有 Status 和 ErrorMsg 的返回
 */
public class CommonResponseBean extends BaseResponseBean {
    public static final String TAG = CommonResponseBean.class.getSimpleName();

    public CommonResponseBean(String response) {
        super(response);

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.optString("ErrorMsg", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
