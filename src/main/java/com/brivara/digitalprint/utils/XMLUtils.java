/*
 * Turns a two-level XML reply into nested JSON by walking pull-parser events: the root element
 * becomes the only key, and the text of each direct child becomes a string value under it. Parse
 * errors and a document with no element both come out as JSONException.
 */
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
        JSONObject result = new JSONObject();
        JSONObject rootObject = null;
        StringBuilder childText = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                // Depth 1 is the root's start tag; depth 2 starts a direct child, whose text is
                // gathered until its end tag, which reports the same depth.
                if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 1) {
                    rootObject = new JSONObject();
                    result.put(parser.getName(), rootObject);
                } else if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    childText = new StringBuilder();
                } else if (eventType == XmlPullParser.TEXT && childText != null) {
                    childText.append(parser.getText());
                } else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == 2) {
                    // A repeated child name replaces the earlier value.
                    rootObject.put(parser.getName(), childText.toString());
                    childText = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException("ReadXmlString : " + e.getMessage());
        }
        if (rootObject == null) {
            throw new JSONException("ReadXmlString : no root element");
        }
        return result;
    }
}
