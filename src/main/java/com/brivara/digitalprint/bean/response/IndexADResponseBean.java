package com.brivara.digitalprint.bean.response;

import android.util.Log;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：首页广告列表的返回（ADInfo）
 */
public class IndexADResponseBean extends BaseResponseBean {
    public static final String TAG = IndexADResponseBean.class.getSimpleName();
    public  JSONArray          adInfoList = new JSONArray();

    public IndexADResponseBean(String response) {
        super(response);

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.optString("ErrorMsg", "");
            if (status == 1) {
                String data = jsonData.optString("ADInfo", "");
                if (data.trim().length() != 0) {
                    adInfoList = new JSONArray(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
