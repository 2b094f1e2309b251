/*
 * Keeps the raw reply text and records the name of its root element. Subclasses parse the text
 * again for their fields.
 */
package com.brivara.digitalprint.bean.response;

import com.brivara.digitalprint.utils.XMLUtils;

import org.json.JSONException;

/**
 * 类描述：服务端返回内容的基类。msgContent 为返回的XML文本，msgType 为其根元素名（例如 LoginRsp）
 */
public class BaseResponseBean {
    public int    status     = 0;
    public String errorMsg   = "";
    public String msgType    = "";
    public String msgContent;

    public BaseResponseBean(String response) {
        msgContent = response;
        try {
            // The root element name is the first key of the parsed object, so a reply wrapped in
            // LoginRsp gives msgType LoginRsp.
            msgType = XMLUtils.ReadXmlString(response).keys().next();
        } catch (JSONException e) {
            // not XML: msgType stays ""
        }
    }
}
