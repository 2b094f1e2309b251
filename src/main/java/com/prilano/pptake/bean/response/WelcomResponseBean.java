/*
 * Parses a welcome reply into status, errorMsg and a JSON array of welcome entries, read from the
 * object keyed by msgType in the XML of msgContent.
 */
package com.prilano.pptake.bean.response;

import android.util.Log;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomResponseBean extends BaseResponseBean {
    public static final String TAG = WelcomResponseBean.class.getSimpleName();
    public  JSONArray          welcomInfo;

    public WelcomResponseBean( String response )
    {
        super(response);
        try {
            JSONObject jsonData = XMLUtils.ReadXmlString(msgContent)
                    .getJSONObject(msgType);
            status = jsonData.getInt("Status");
            errorMsg = jsonData.getString("ErrorMsg");
            if (status == 1){
                // WelcomInfo holds an array as a JSON string, which is parsed again. A non-success
                // status gives an empty array. A JSONException thrown before this line leaves
                // welcomInfo null.
                welcomInfo = new JSONArray(jsonData.getString("WelcomInfo"));
            }else {
                welcomInfo = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }
}
