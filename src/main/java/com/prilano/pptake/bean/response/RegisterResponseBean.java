/*
 * Parses a registration reply into status, errorMsg and, on success, the registered user name, all
 * read from the object keyed by msgType in the XML of msgContent.
 */
package com.prilano.pptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseBean extends BaseResponseBean{
    public static final String TAG = RegisterResponseBean.class.getSimpleName();
    public  String              userName;

    public RegisterResponseBean(String response)
    {
        super(response);
        // Set before parsing, so userName is an empty string, not null, both on a non-success
        // status and after a JSON error.
        userName = "";

        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.getString("ErrorMsg");
            if (status == 1)
                userName = jsonData.getString("UserName");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }
}
