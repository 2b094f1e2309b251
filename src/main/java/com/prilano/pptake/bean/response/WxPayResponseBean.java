/*
 * Parses a WeChat Pay reply into status, errorMsg and a JSON object of payment info, read from the
 * object keyed by msgType in the XML of msgContent.
 */
package com.prilano.pptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayResponseBean extends BaseResponseBean {
    public static final String TAG = WxPayResponseBean.class.getSimpleName();
    public  JSONObject         wxInfo;

    public WxPayResponseBean( String response )
    {
        super(response);
        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.getString("ErrorMsg");
            if (status == 1){
                // WeixinPayInfo holds an object as a JSON string, which is parsed a second time.
                wxInfo = new JSONObject(jsonData.getString("WeixinPayInfo"));
            }else {
                wxInfo = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            // A JSON error gives status 0, a fixed failure message and an empty wxInfo, so callers
            // can test status and read wxInfo without a null check.
            status = 0;
            errorMsg = "支付失败";
            wxInfo = new JSONObject();
        }

    }
}
