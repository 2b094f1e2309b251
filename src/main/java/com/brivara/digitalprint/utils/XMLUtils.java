package com.brivara.digitalprint.utils;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * 类描述：解析服务端返回的XML
 */
public class XMLUtils {

    /**
     * 把 &lt;Root&gt;&lt;A&gt;x&lt;/A&gt;...&lt;/Root&gt; 转成 {"Root": {"A": "x", ...}}，
     * 所有值都是字符串，空元素为 ""
     */
    public static JSONObject ReadXmlString(String xml) throws JSONException {
        if (xml == null || xml.trim().length() == 0) {
            throw new JSONException("ReadXmlString : empty content");
        }
        String rootName = null;
        JSONObject rootObject = null;
        String childName = null;
        StringBuilder childText = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    int depth = parser.getDepth();
                    if (depth == 1) {
                        rootName = parser.getName();
                        rootObject = new JSONObject();
                    } else if (depth == 2) {
                        childName = parser.getName();
                        childText = new StringBuilder();
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (childText != null) {
                        childText.append(parser.getText());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getDepth() == 2 && childName != null) {
                        rootObject.put(childName, childText.toString());
                        childName = null;
                        childText = null;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException("ReadXmlString : " + e.getMessage());
        }
        if (rootName == null) {
            throw new JSONException("ReadXmlString : no root element");
        }
        JSONObject result = new JSONObject();
        result.put(rootName, rootObject);
        return result;
    }
}
