// Local stand-in for the print service (stubs/server): the pay orders it makes from a request
// (prepay fields for the in-app wallet, a signed order string for the web wallet).
package com.brivara.stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class Payments {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Catalogue catalogue;
    private final SecureRandom random = new SecureRandom();

    Payments(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** True when the text is a money amount that is a number and not negative. */
    static boolean isAmount(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return value >= 0 && !Double.isInfinite(value) && !Double.isNaN(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * WeixinPayInfo for the order: Appid, Partnerid, Prepayid (made from the order number and
     * amount), Package, Noncestr, Timestamp and Sign (upper-case MD5 of the fields sorted by
     * name as key=value&amp;…, followed by the merchant key).
     */
    JSONObject weixinPayInfo(String outTradeNo, String totalFee) throws JSONException {
        String appId = catalogue.paySetting("appId");
        String partnerId = catalogue.paySetting("partnerId");
        String prepayId = "wx" + md5Hex(appId + "|" + partnerId + "|" + outTradeNo + "|" + totalFee.trim()).substring(0, 30);
        String nonceStr = randomString(32);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, String> signed = new TreeMap<String, String>();
        signed.put("appid", appId);
        signed.put("noncestr", nonceStr);
        signed.put("package", "Sign=WXPay");
        signed.put("partnerid", partnerId);
        signed.put("prepayid", prepayId);
        signed.put("timestamp", timestamp);
        String sign = md5Hex(join(signed, false) + "&key=" + catalogue.paySetting("wxKey")).toUpperCase(Locale.ROOT);

        JSONObject info = new JSONObject();
        info.put("Appid", appId);
        info.put("Partnerid", partnerId);
        info.put("Prepayid", prepayId);
        info.put("Package", "Sign=WXPay");
        info.put("Noncestr", nonceStr);
        info.put("Timestamp", timestamp);
        info.put("Sign", sign);
        return info;
    }

    /**
     * AliPayInfo for the order: {"signedOrderInfo": the order's parameters sorted by name as
     * url-encoded key=value&amp;… plus "&amp;sign=" and the base64 HMAC-SHA256 of the plain
     * (not encoded) parameter string}.
     */
    JSONObject aliPayInfo(String subject, String outTradeNo, String totalAmount, String timestamp)
            throws JSONException {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", catalogue.paySetting("aliAppId"));
        params.put("charset", "utf-8");
        params.put("out_trade_no", outTradeNo);
        params.put("sign_type", "HMAC-SHA256");
        params.put("subject", subject);
        params.put("timestamp", timestamp);
        params.put("total_amount", totalAmount.trim());
        params.put("version", "1.0");
        String sign = hmacSha256Base64(catalogue.paySetting("aliKey"), join(params, false));

        JSONObject info = new JSONObject();
        info.put("signedOrderInfo", join(params, true) + "&sign=" + urlEncode(sign));
        return info;
    }

    private static String join(Map<String, String> sorted, boolean encode) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(entry.getKey()).append('=');
            out.append(encode ? urlEncode(entry.getValue()) : entry.getValue());
        }
        return out.toString();
    }

    private String randomString(int length) {
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            out.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return out.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return hex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256Base64(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
