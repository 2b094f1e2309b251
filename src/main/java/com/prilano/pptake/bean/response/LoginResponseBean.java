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
        String userInfo = "";

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.getString("ErrorMsg");
            if(status == 1){
                userInfo = jsonData.getString("UserInfo");
                this.userInfo = new JSONObject(userInfo);
            }else{
                this.userInfo = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }
}
