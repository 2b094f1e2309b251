// Local stand-in for the print service (stubs/server): a plain JDK HTTP server on loopback that
// answers the app's requests from in-memory accounts, check codes, coupons and the data file.
package com.brivara.stubs.server;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests are POST <base>/<MsgType> with a JSON body; the reply is XML named after the request
 * (LoginReq -> LoginRsp) with Status, ErrorMsg and the reply's fields. GET <base>/img/<name>.png
 * serves a plain placeholder image and GET <base>/page/<name> a plain page (the links it hands out).
 */
public class PrintServer {

    private static final String OWN_LOGIN = "and_pptake";
    private static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;

    private static final class Account {
        final String userId;
        final String userName;
        final String loginType;
        String password = "";
        String mobile = "";
        String realName = "";

        Account(String userId, String userName, String loginType) {
            this.userId = userId;
            this.userName = userName;
            this.loginType = loginType;
        }

        String userInfo() throws JSONException {
            return new JSONObject().put("UserID", userId).put("UserName", userName).put("Mobile", mobile)
                    .put("RealName", realName).put("LoginType", loginType).toString();
        }
    }

    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    /** "mobile|type" -> the last check code sent, until it is used. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeExpiry = new HashMap<String, Long>();
    /** Card number -> the UserID it is bound to, in binding order. */
    private final Map<String, String> boundCoupons = new LinkedHashMap<String, String>();
    private HttpServer httpServer;
    private JSONObject data;

    /** A server for that loopback port (0 = any free port); start() opens it. */
    public PrintServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try (InputStream in = PrintServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF_8).replace("{base}", baseUrl()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** "http://127.0.0.1:PORT" of the started server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    /** The last check code sent to that phone for that type ("1".."4"), or null when none or used. */
    public synchronized String lastCheckCode(String mobile, String type) {
        return codes.get(mobile + "|" + type);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/img/")) {
            body = placeholderPng(path);
        } else if (path.startsWith("/page/")) {
            body = ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(UTF_8);
        } else {
            String msgType = path.substring(1);
            String root = msgType.replaceAll("Req$", "Rsp");
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + answer(msgType, request)
                        + "</" + root + ">").getBytes(UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A plain one-colour PNG, its colour taken from the path. */
    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), path.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The reply's children: Status, ErrorMsg and the fields (name, value, name, value, …). */
    private static String reply(int status, String errorMsg, String... fields) {
        StringBuilder xml = new StringBuilder(element("Status", String.valueOf(status)) + element("ErrorMsg", errorMsg));
        for (int i = 0; i < fields.length; i += 2) {
            xml.append(element(fields[i], fields[i + 1]));
        }
        return xml.toString();
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static String ok(String... fields) {
        return reply(1, "", fields);
    }

    private static String fail(String errorMsg) {
        return reply(0, errorMsg);
    }

    private String answer(String msgType, JSONObject request) throws JSONException {
        String userId = request.optString("UserID");
        String mobile = request.optString("Mobile");
        String checkCode = request.optString("CheckCode");
        switch (msgType) {
            case "GetWelcomReq":
                return ok("WelcomInfo", data.getJSONArray("welcome").toString());
            case "LoginReq":
                return login(request);
            case "SendCheckCodeReq": {
                String code = String.format("%06d", random.nextInt(1000000));
                String key = mobile + "|" + request.optString("Type");
                codes.put(key, code);
                codeExpiry.put(key, System.currentTimeMillis() + CODE_LIFETIME_MILLIS);
                // Unlike a real check-code service, this one never sends the code to the phone: it
                // only prints it to standard output, and tests read it back through lastCheckCode.
                System.out.println("[PrintServer] SMS to " + mobile + ": 您的验证码是" + code + "，10分钟内有效。");
                return ok("UserName", "");
            }
            case "PhoneNoLoginReq": {
                if (!useCode(mobile, "3", checkCode)) {
                    return fail("验证码错误或已失效");
                }
                Account account = find(a -> a.mobile.equals(mobile));
                if (account == null) {
                    account = newAccount(mobile, request.optString("LoginType"));
                    account.mobile = mobile;
                }
                return ok("UserInfo", account.userInfo());
            }
            case "RegisterReq": {
                String userName = request.optString("UserName");
                if (ownAccount(userName) != null) {
                    return reply(2, "账号名已注册");
                }
                if (find(a -> a.mobile.equals(mobile)) != null) {
                    return reply(3, "手机号已注册");
                }
                if (!useCode(mobile, "2", checkCode)) {
                    return fail("验证码错误或已失效");
                }
                Account account = newAccount(userName, OWN_LOGIN);
                account.password = request.optString("Password");
                account.mobile = mobile;
                return ok("UserName", userName);
            }
            case "ForgetPwdReq": {
                Account account = ownAccount(request.optString("UserName"));
                if (account == null || !account.mobile.equals(mobile)) {
                    return fail("用户名与手机号不匹配");
                }
                if (!useCode(mobile, "1", checkCode)) {
                    return fail("验证码错误或已失效");
                }
                return ok("UserName", account.userName);
            }
            case "ResetPwdReq": {
                Account account = ownAccount(request.optString("UserName"));
                if (account == null) {
                    return fail("用户不存在");
                }
                account.password = request.optString("NewPassword");
                return ok("UserName", account.userName);
            }
            case "BindPhoneNoReq": {
                Account account = find(a -> a.userId.equals(userId));
                if (account == null) {
                    return fail("用户不存在");
                }
                if (find(a -> a.mobile.equals(mobile)) != null) {
                    return fail("该手机号已被绑定");
                }
                if (!useCode(mobile, "4", checkCode)) {
                    return fail("验证码错误或已失效");
                }
                account.mobile = mobile;
                return ok();
            }
            case "UnBindPhoneNoReq": {
                Account account = find(a -> a.userId.equals(userId));
                if (account == null) {
                    return fail("用户不存在");
                }
                account.mobile = "";
                return ok();
            }
            case "GetWeixinPayReq":
                return weixinPay(request);
            case "GetAliPayReq":
                return aliPay(request);
            case "GetGiftProductListReq":
                return ok("ProductList", data.getJSONArray("products").toString());
            case "GetIndexADReq": {
                JSONArray all = data.getJSONArray("ads");
                JSONArray ads = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("ADType").equals(request.optString("ADType"))) {
                        ads.put(all.getJSONObject(i));
                    }
                }
                return ok("ADInfo", ads.toString());
            }
            case "GetUserCouponCodeListReq": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> bound : boundCoupons.entrySet()) {
                    JSONObject coupon = coupon(bound.getKey());
                    if (bound.getValue().equals(userId) && coupon.getString("Type").equals(request.optString("Type"))) {
                        list.put(coupon);
                    }
                }
                return ok("CouponList", list.toString());
            }
            case "BindCouponCodeReq": {
                JSONObject coupon = coupon(request.optString("CouponCode"));
                if (coupon == null) {
                    return fail("优惠码无效");
                }
                if (boundCoupons.containsKey(coupon.getString("CardNo"))) {
                    return fail("优惠码已绑定");
                }
                boundCoupons.put(coupon.getString("CardNo"), userId);
                return ok("Type", coupon.getString("Type"));
            }
            default:
                throw new IllegalArgumentException("no answer for " + msgType);
        }
    }

    private String login(JSONObject request) throws JSONException {
        String loginType = request.optString("LoginType");
        String userName = request.optString("UserName");
        Account account = find(a -> a.loginType.equals(loginType) && a.userName.equals(userName));
        if (OWN_LOGIN.equals(loginType)) {
            if (account == null || !account.password.equals(request.optString("Password"))) {
                return fail("用户名或密码错误");
            }
        } else {
            // A third-party sign-in: UserName is the openid; the first sign-in makes the account.
            if (account == null) {
                account = newAccount(userName, loginType);
            }
            if (!request.optString("RealName").isEmpty()) {
                account.realName = request.optString("RealName");
            }
        }
        return ok("UserInfo", account.userInfo());
    }

    private Account find(Predicate<Account> test) {
        return accounts.stream().filter(test).findFirst().orElse(null);
    }

    private Account ownAccount(String userName) {
        return find(a -> a.loginType.equals(OWN_LOGIN) && a.userName.equals(userName));
    }

    private Account newAccount(String userName, String loginType) {
        Account account = new Account(String.valueOf(10001 + accounts.size()), userName, loginType);
        accounts.add(account);
        return account;
    }

    /** True (and the code used up) when it is the phone's unexpired code of that type. */
    private boolean useCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (!code.equals(codes.get(key)) || System.currentTimeMillis() > codeExpiry.get(key)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The data file's coupon with that card number (case ignored), or null. */
    private JSONObject coupon(String cardNo) throws JSONException {
        return data.getJSONObject("coupons").optJSONObject(cardNo.toUpperCase(Locale.ROOT));
    }

    /** Prepay fields made from the order; Sign: upper-case MD5 of the sorted fields and the key. */
    private String weixinPay(JSONObject request) throws JSONException {
        JSONObject pay = data.getJSONObject("pay");
        Map<String, String> order = new TreeMap<String, String>();
        order.put("appid", pay.getString("appId"));
        order.put("partnerid", pay.getString("partnerId"));
        // The prepay id is made here from an MD5 of the app id, order number and fee, not issued
        // by the payment service, so no payment order stands behind it.
        order.put("prepayid", "wx" + md5(pay.getString("appId") + "|" + request.optString("out_trade_no")
                + "|" + request.optString("total_fee")));
        order.put("package", "Sign=WXPay");
        order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String sign = md5(join(order, false) + "&key=" + pay.getString("key")).toUpperCase(Locale.ROOT);
        return ok("WeixinPayInfo", new JSONObject().put("Appid", order.get("appid")).put("Partnerid", order.get("partnerid"))
                .put("Prepayid", order.get("prepayid")).put("Package", order.get("package"))
                .put("Noncestr", order.get("noncestr")).put("Timestamp", order.get("timestamp")).put("Sign", sign).toString());
    }

    /** The order's values sorted by name, url-encoded, with the MD5 of the plain string and the key as sign. */
    private String aliPay(JSONObject request) throws JSONException {
        JSONObject pay = data.getJSONObject("pay");
        Map<String, String> order = new TreeMap<String, String>();
        order.put("app_id", pay.getString("aliAppId"));
        for (String name : new String[]{"out_trade_no", "subject", "timestamp", "total_amount"}) {
            order.put(name, request.optString(name));
        }
        String sign = md5(join(order, false) + pay.getString("key"));
        return ok("AliPayInfo", new JSONObject().put("signedOrderInfo", join(order, true) + "&sign=" + sign).toString());
    }

    private static String join(Map<String, String> sorted, boolean encode) {
        StringJoiner out = new StringJoiner("&");
        sorted.forEach((name, value) -> out.add(name + "=" + (encode ? URLEncoder.encode(value, UTF_8) : value)));
        return out.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
