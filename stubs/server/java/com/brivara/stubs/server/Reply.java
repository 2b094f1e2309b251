// Local stand-in for the print service (stubs/server): one XML reply of the service.
package com.brivara.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply document: root element named after the request (trailing "Req" becomes "Rsp"),
 * then Status, ErrorMsg and the reply's fields in the order they were added.
 */
final class Reply {

    private final String rootName;
    private int status;
    private String errorMsg = "";
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    Reply(String msgType) {
        this.rootName = rootNameFor(msgType);
    }

    static String rootNameFor(String msgType) {
        if (msgType.endsWith("Req")) {
            return msgType.substring(0, msgType.length() - 3) + "Rsp";
        }
        return msgType + "Rsp";
    }

    Reply ok() {
        this.status = 1;
        this.errorMsg = "";
        return this;
    }

    Reply status(int status, String errorMsg) {
        this.status = status;
        this.errorMsg = errorMsg == null ? "" : errorMsg;
        return this;
    }

    Reply fail(String errorMsg) {
        return status(0, errorMsg);
    }

    Reply field(String name, String value) {
        fields.put(name, value == null ? "" : value);
        return this;
    }

    int getStatus() {
        return status;
    }

    byte[] toBytes() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append('<').append(rootName).append('>');
        appendElement(xml, "Status", String.valueOf(status));
        appendElement(xml, "ErrorMsg", errorMsg);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            appendElement(xml, entry.getKey(), entry.getValue());
        }
        xml.append("</").append(rootName).append('>');
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void appendElement(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>');
        xml.append(escape(text));
        xml.append("</").append(name).append('>');
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                default:
                    // Characters XML 1.0 does not allow are dropped.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        out.append(c);
                    }
                    break;
            }
        }
        return out.toString();
    }
}
