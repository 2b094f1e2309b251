// Local stand-in for the print service (stubs/server): the data file (welcome image, ads, gift
// products, coupon catalogue, placeholder images and pages) and the coupons bound to users.
package com.brivara.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {

    static final String DATA_FILE = "data.json";
    private static final String BASE_PLACEHOLDER = "{base}";

    /** Coupon type "1": coupon card. */
    static final String COUPON_CARD = "1";
    /** Coupon type "2": red packet. */
    static final String RED_PACKET = "2";

    private final JSONObject data;
    private final String baseUrl;
    /** Card number (upper case) -> the UserID it is bound to. */
    private final Map<String, String> boundTo = new HashMap<String, String>();
    /** UserID -> that user's bound card numbers, in binding order. */
    private final Map<String, List<String>> boundByUser = new HashMap<String, List<String>>();

    Catalogue(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        this.data = load();
    }

    private static JSONObject load() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IOException("missing resource " + DATA_FILE + " next to " + Catalogue.class.getName());
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad " + DATA_FILE + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    /** A copy of the value with "{base}" in every string replaced by the server's base URL. */
    private Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            JSONObject copy = new JSONObject();
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, resolve(source.get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                copy.put(resolve(source.get(i)));
            }
            return copy;
        }
        if (value instanceof String) {
            return ((String) value).replace(BASE_PLACEHOLDER, baseUrl);
        }
        return value;
    }

    private JSONArray resolvedArray(String name) throws JSONException {
        JSONArray array = data.optJSONArray(name);
        return array == null ? new JSONArray() : (JSONArray) resolve(array);
    }

    /** WelcomInfo: [{"welimg", "welurl"}]. */
    JSONArray welcome() throws JSONException {
        return resolvedArray("welcome");
    }

    /** ProductList: [{"ProductType", "List": [product…]}]. */
    JSONArray products() throws JSONException {
        return resolvedArray("products");
    }

    /** ADInfo: [{"ADTitle", "ADURL", "ADImage"}] of that ad type (all ads when adType is empty). */
    JSONArray ads(String adType) throws JSONException {
        JSONArray all = resolvedArray("ads");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (adType.isEmpty() || adType.equals(ad.optString("ADType"))) {
                JSONObject item = new JSONObject();
                item.put("ADTitle", ad.optString("ADTitle"));
                item.put("ADURL", ad.optString("ADURL"));
                item.put("ADImage", ad.optString("ADImage"));
                result.put(item);
            }
        }
        return result;
    }

    /** The placeholder image of that name: {"width", "height", "color"}, or null. */
    JSONObject image(String name) {
        JSONObject images = data.optJSONObject("images");
        return images == null ? null : images.optJSONObject(name);
    }

    /** The page of that name: {"title", "text"}, or null. */
    JSONObject page(String name) {
        JSONObject pages = data.optJSONObject("pages");
        return pages == null ? null : pages.optJSONObject(name);
    }

    /** A setting of the "pay" section ("" when absent). */
    String paySetting(String name) {
        JSONObject pay = data.optJSONObject("pay");
        return pay == null ? "" : pay.optString(name);
    }

    // ---- coupons ----

    private static String normalizeCode(String code) {
        return code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
    }

    /** The catalogue entry whose CardNo is that code (case and surrounding blanks ignored), or null. */
    private JSONObject couponEntry(String code) throws JSONException {
        String wanted = normalizeCode(code);
        if (wanted.isEmpty()) {
            return null;
        }
        JSONArray coupons = data.optJSONArray("coupons");
        if (coupons == null) {
            return null;
        }
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject entry = coupons.getJSONObject(i);
            if (normalizeCode(entry.optString("CardNo")).equals(wanted)) {
                return entry;
            }
        }
        return null;
    }

    /** The type ("1" card, "2" red packet) of the catalogue coupon with that code, or null if unknown. */
    synchronized String couponType(String code) throws JSONException {
        JSONObject entry = couponEntry(code);
        return entry == null ? null : entry.optString("Type");
    }

    /** True when the coupon with that code is bound to some user. */
    synchronized boolean isCouponBound(String code) {
        return boundTo.containsKey(normalizeCode(code));
    }

    /** Binds the catalogue coupon with that code (known and not yet bound) to the user. */
    synchronized void bindCoupon(String userId, String code) {
        String cardNo = normalizeCode(code);
        boundTo.put(cardNo, userId);
        List<String> list = boundByUser.get(userId);
        if (list == null) {
            list = new ArrayList<String>();
            boundByUser.put(userId, list);
        }
        list.add(cardNo);
    }

    /** CouponList: the user's bound coupons of that type, as coupon json. */
    synchronized JSONArray userCoupons(String userId, String type) throws JSONException {
        JSONArray result = new JSONArray();
        List<String> list = boundByUser.get(userId);
        if (list == null) {
            return result;
        }
        for (String cardNo : list) {
            JSONObject entry = couponEntry(cardNo);
            if (entry == null || !type.equals(entry.optString("Type"))) {
                continue;
            }
            JSONObject coupon = new JSONObject();
            coupon.put("CardNo", entry.optString("CardNo"));
            coupon.put("X", entry.optString("X"));
            coupon.put("Status", isExpired(entry.optString("EndTime")) ? "0" : "1");
            coupon.put("CouponCode", entry.optString("CouponCode"));
            coupon.put("Productid", entry.optString("Productid"));
            coupon.put("Money", entry.optString("Money"));
            coupon.put("EndTime", entry.optString("EndTime"));
            coupon.put("Name", entry.optString("Name"));
            result.put(coupon);
        }
        return result;
    }

    /** True when the end date (yyyy-MM-dd, valid through that whole day) has passed. */
    private static boolean isExpired(String endTime) {
        if (endTime.isEmpty()) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setLenient(false);
            Date end = format.parse(endTime);
            return System.currentTimeMillis() >= end.getTime() + 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return true;
        }
    }
}
