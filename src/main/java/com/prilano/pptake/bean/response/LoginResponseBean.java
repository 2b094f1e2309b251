/*
 * Parses a login reply: it reads the object keyed by msgType from the XML in msgContent, then sets
 * status and errorMsg, and on success the user info.
 */
package com.prilano.pptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseBean extends BaseResponseBean {
    public static final String TAG = LoginResponseBean.class.getSimpleName();
    public  JSONObject         userInfo;

    public LoginResponseBean(String response)
    {
        super(response);
        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.getString("ErrorMsg");
            // UserInfo is a JSON string inside the field and is parsed again. A non-success status
            // gives an empty object.
            if(status == 1){
                userInfo = new JSONObject(jsonData.getString("UserInfo"));
            }else{
                userInfo = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }
}
