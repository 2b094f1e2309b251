package com.brivara.digitalprint.bean.response;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 类描述：服务端返回内容的基类。msgContent 为返回的XML文本，msgType 为其根元素名（例如 LoginRsp）
 */
public class BaseResponseBean {
    public int    status     = 0;
    public String errorMsg   = "";
    public String msgType    = "";
    public String msgContent = "";

    public BaseResponseBean(String response) {
        msgContent = response == null ? "" : response;
        msgType = readRootName(msgContent);
    }

    private static String readRootName(String content) {
        if (content.trim().length() == 0) {
            return "";
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            return eventType == XmlPullParser.START_TAG ? parser.getName() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
