/*
 * Parses the reply a second time, takes the object under its root element, and reads Status and
 * ErrorMsg from it. Subclasses read their own fields from the same object.
 */
package com.brivara.digitalprint.bean.response;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：读取 Status 和 ErrorMsg 的返回；fields 为全部字段，供子类读取其余字段
 */
public class CommonResponseBean extends BaseResponseBean {
    protected JSONObject fields = new JSONObject();

    public CommonResponseBean(String response) {
        super(response);

        try {
            // On failure fields stays the empty object, so status is 0 and errorMsg empty.
            // BindPhoneActivity treats that as a refusal.
            fields = XMLUtils.ReadXmlString(msgContent).getJSONObject(msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        status = fields.optInt("Status");
        errorMsg = fields.optString("ErrorMsg");
    }
}
