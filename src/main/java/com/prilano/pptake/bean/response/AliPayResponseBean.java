/*
 * Parses an Alipay payment reply. The base constructor takes the raw response, and this one reads
 * the object keyed by msgType from the XML in msgContent, then fills status, errorMsg, aliInfo and
 * signedOrderInfo.
 */
package com.prilano.pptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayResponseBean extends BaseResponseBean{
    public static final String TAG                 = AliPayResponseBean.class.getSimpleName();
    public  JSONObject          aliInfo = null;
    public  String              signedOrderInfo;

    public AliPayResponseBean(String response)
    {
        super(response);
        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.getString("ErrorMsg");
            // Only status 1 reads AliPayInfo, which holds a JSON string parsed a second time, and
            // takes signedOrderInfo from it. Any other status gives an empty object and an empty
            // string.
            if (status == 1){
                aliInfo = new JSONObject(jsonData.getString("AliPayInfo"));
                signedOrderInfo = aliInfo.getString("signedOrderInfo");
            }else{
                aliInfo = new JSONObject();
                signedOrderInfo = "";
            }
        }catch (JSONException e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            status = 0;
            errorMsg = "支付失败";
            aliInfo = new JSONObject();
        }

    }
}
