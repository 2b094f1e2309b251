package com.brivara.digitalprint.bean.response;

import android.util.Log;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：礼品商品列表的返回（ProductList）
 */
public class WoodResponseBean extends BaseResponseBean {
    public static final String TAG = WoodResponseBean.class.getSimpleName();
    public  JSONArray          productList = new JSONArray();

    public WoodResponseBean(String response) {
        super(response);

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.optString("ErrorMsg", "");
            if (status == 1) {
                String data = jsonData.optString("ProductList", "");
                if (data.trim().length() != 0) {
                    productList = new JSONArray(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
