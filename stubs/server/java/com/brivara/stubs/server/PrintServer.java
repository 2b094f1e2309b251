// Local stand-in for the print service (stubs/server): a plain JDK HTTP server on loopback that
// answers the app's requests from in-memory accounts, check codes, coupons and the data file.
package com.brivara.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The print service stand-in. Requests are {@code POST <base>/<MsgType>} with a JSON body; the
 * reply is XML named after the request ({@code LoginReq} -> {@code LoginRsp}) with Status,
 * ErrorMsg and the reply's fields. {@code GET <base>/img/<name>.png} serves placeholder images and
 * {@code GET <base>/page/<name>} small HTML pages, both named in the data file.
 */
public class PrintServer {

    private static final String OWN_LOGIN_TYPE = "and_pptake";
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Set<String> REQUEST_TYPES = new HashSet<String>();

    static {
        String[] types = {
            "GetWelcomReq", "LoginReq", "SendCheckCodeReq", "PhoneNoLoginReq", "RegisterReq",
            "ForgetPwdReq", "ResetPwdReq", "BindPhoneNoReq", "UnBindPhoneNoReq", "GetWeixinPayReq",
            "GetAliPayReq", "GetGiftProductListReq", "GetIndexADReq", "GetUserCouponCodeListReq",
            "BindCouponCodeReq",
        };
        for (String type : types) {
            REQUEST_TYPES.add(type);
        }
    }

    private final int requestedPort;
    private final Object lock = new Object();
    private final Accounts accounts = new Accounts();
    private final CheckCodes checkCodes = new CheckCodes();
    private HttpServer httpServer;
    private ExecutorService executor;
    private String baseUrl;
    private Catalogue catalogue;
    private Payments payments;
    private PlaceholderImages images;

    /** A server for that loopback port (0 = any free port); {@link #start()} opens it. */
    public PrintServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (httpServer != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Catalogue loaded;
        try {
            loaded = new Catalogue(base);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        catalogue = loaded;
        payments = new Payments(catalogue);
        images = new PlaceholderImages(catalogue);
        baseUrl = base;

        final AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "print-server-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    log("error: " + e);
                    send(exchange, 500, "text/plain; charset=UTF-8",
                            "internal error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        httpServer = server;
        log("listening on " + baseUrl);
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
            executor.shutdownNow();
            executor = null;
            log("stopped");
        }
    }

    /** "http://127.0.0.1:PORT" of the started server. */
    public synchronized String baseUrl() {
        if (baseUrl == null) {
            throw new IllegalStateException("not started");
        }
        return baseUrl;
    }

    /** The last check code sent to that phone for that type ("1".."4"), or null when none. */
    public String lastCheckCode(String mobile, String type) {
        return checkCodes.last(mobile, type);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        final PrintServer server = new PrintServer(port);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println(server.baseUrl());
    }

    // ---- HTTP ----

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();

        if (path.startsWith("/img/")) {
            String file = path.substring("/img/".length());
            String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : "";
            byte[] png = NAME.matcher(name).matches() ? images.png(name) : null;
            if (png == null) {
                sendNotFound(exchange);
            } else if (!isGet(method)) {
                sendMethodNotAllowed(exchange, "GET");
            } else {
                send(exchange, 200, "image/png", png);
            }
            return;
        }
        if (path.startsWith("/page/")) {
            String name = path.substring("/page/".length());
            JSONObject page = NAME.matcher(name).matches() ? catalogue.page(name) : null;
            if (page == null) {
                sendNotFound(exchange);
            } else if (!isGet(method)) {
                sendMethodNotAllowed(exchange, "GET");
            } else {
                send(exchange, 200, "text/html; charset=UTF-8", pageHtml(page));
            }
            return;
        }

        String msgType = path.startsWith("/") ? path.substring(1) : path;
        if (!REQUEST_TYPES.contains(msgType)) {
            log(method + " " + path + " -> 404");
            sendNotFound(exchange);
            return;
        }
        if (!"POST".equals(method)) {
            sendMethodNotAllowed(exchange, "POST");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        JSONObject request;
        try {
            request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            log("POST /" + msgType + " -> 400 (" + e.getMessage() + ")");
            send(exchange, 400, "text/plain; charset=UTF-8",
                    "request body is not a JSON object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Reply reply;
        try {
            synchronized (lock) {
                reply = answer(msgType, request);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        log("POST /" + msgType + " " + withoutPasswords(request) + " -> Status " + reply.getStatus());
        send(exchange, 200, "text/xml; charset=UTF-8", reply.toBytes());
    }

    private static boolean isGet(String method) {
        return "GET".equals(method) || "HEAD".equals(method);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void sendNotFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendMethodNotAllowed(HttpExchange exchange, String allowed) throws IOException {
        exchange.getResponseHeaders().set("Allow", allowed);
        send(exchange, 405, "text/plain; charset=UTF-8",
                "method not allowed".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] pageHtml(JSONObject page) {
        String title = Reply.escape(page.optString("title"));
        String text = Reply.escape(page.optString("text"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** The request as text for the log, passwords left out. */
    private static String withoutPasswords(JSONObject request) {
        if (!request.has("Password") && !request.has("NewPassword")) {
            return request.toString();
        }
        try {
            JSONObject copy = new JSONObject(request.toString());
            if (copy.has("Password")) {
                copy.put("Password", "***");
            }
            if (copy.has("NewPassword")) {
                copy.put("NewPassword", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static void log(String message) {
        System.out.println("[PrintServer] " + message);
    }

    // ---- requests ----

    /** The request's field as text ("" when absent or null). */
    private static String field(JSONObject request, String name) {
        if (!request.has(name) || request.isNull(name)) {
            return "";
        }
        return request.optString(name, "");
    }

    private static boolean isMobile(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    private Reply answer(String msgType, JSONObject request) throws JSONException {
        Reply reply = new Reply(msgType);
        if ("GetWelcomReq".equals(msgType)) {
            return reply.ok().field("WelcomInfo", catalogue.welcome().toString());
        } else if ("LoginReq".equals(msgType)) {
            return login(reply, request);
        } else if ("SendCheckCodeReq".equals(msgType)) {
            return sendCheckCode(reply, request);
        } else if ("PhoneNoLoginReq".equals(msgType)) {
            return phoneLogin(reply, request);
        } else if ("RegisterReq".equals(msgType)) {
            return register(reply, request);
        } else if ("ForgetPwdReq".equals(msgType)) {
            return forgetPassword(reply, request);
        } else if ("ResetPwdReq".equals(msgType)) {
            return resetPassword(reply, request);
        } else if ("BindPhoneNoReq".equals(msgType)) {
            return bindPhone(reply, request);
        } else if ("UnBindPhoneNoReq".equals(msgType)) {
            return unbindPhone(reply, request);
        } else if ("GetWeixinPayReq".equals(msgType)) {
            return weixinPay(reply, request);
        } else if ("GetAliPayReq".equals(msgType)) {
            return aliPay(reply, request);
        } else if ("GetGiftProductListReq".equals(msgType)) {
            return reply.ok().field("ProductList", catalogue.products().toString());
        } else if ("GetIndexADReq".equals(msgType)) {
            return reply.ok().field("ADInfo", catalogue.ads(field(request, "ADType").trim()).toString());
        } else if ("GetUserCouponCodeListReq".equals(msgType)) {
            return userCoupons(reply, request);
        } else if ("BindCouponCodeReq".equals(msgType)) {
            return bindCoupon(reply, request);
        }
        throw new IllegalArgumentException("no answer for " + msgType);
    }

    private Reply login(Reply reply, JSONObject request) {
        String userName = field(request, "UserName");
        String loginType = field(request, "LoginType");
        String realName = field(request, "RealName");

        if (Accounts.isThirdPartyType(loginType)) {
            // UserName is the openid of the third-party sign-in; the first sign-in makes the account.
            String openId = userName.trim();
            if (openId.isEmpty()) {
                return reply.fail("登录信息不完整");
            }
            Accounts.Account account = accounts.byOpenId(loginType, openId);
            if (account == null) {
                account = accounts.create(openId, loginType);
                account.passwordMd5 = "";
                account.realName = realName.isEmpty() ? openId : realName;
                log("new " + loginType + " account " + account.userId + " for openid " + openId);
            } else if (!realName.isEmpty()) {
                account.realName = realName;
            }
            return reply.ok().field("UserInfo", account.toUserInfo().toString());
        }

        Accounts.Account account = accounts.byUserName(userName);
        String password = field(request, "Password");
        if (account == null || account.passwordMd5 == null || account.passwordMd5.isEmpty()
                || !account.passwordMd5.equalsIgnoreCase(password)) {
            return reply.fail("用户名或密码错误");
        }
        return reply.ok().field("UserInfo", account.toUserInfo().toString());
    }

    private Reply sendCheckCode(Reply reply, JSONObject request) {
        String mobile = field(request, "Mobile").trim();
        String type = field(request, "Type").trim();
        if (!isMobile(mobile)) {
            return reply.fail("手机号码格式不正确");
        }
        if (!CheckCodes.isKnownType(type)) {
            return reply.fail("验证码类型错误");
        }
        Accounts.Account owner = accounts.byMobile(mobile);
        if (CheckCodes.TYPE_FIND_PASSWORD.equals(type) && owner == null) {
            return reply.fail("该手机号未注册");
        }
        if (CheckCodes.TYPE_REGISTER.equals(type) && owner != null) {
            return reply.status(3, "该手机号已注册");
        }
        if (CheckCodes.TYPE_BIND_PHONE.equals(type) && owner != null) {
            return reply.status(3, "该手机号已绑定其他账号");
        }
        String code = checkCodes.issue(mobile, type);
        log("SMS to " + mobile + " (type " + type + "): 您的验证码是" + code + "，"
                + (CheckCodes.LIFETIME_MILLIS / 60000) + "分钟内有效。");
        return reply.ok().field("UserName", "");
    }

    private Reply phoneLogin(Reply reply, JSONObject request) {
        String mobile = field(request, "Mobile").trim();
        String code = field(request, "CheckCode");
        if (!isMobile(mobile)) {
            return reply.fail("手机号码格式不正确");
        }
        if (!checkCodes.isValid(mobile, CheckCodes.TYPE_PHONE_LOGIN, code)) {
            return reply.fail("验证码错误或已失效");
        }
        checkCodes.consume(mobile, CheckCodes.TYPE_PHONE_LOGIN);
        Accounts.Account account = accounts.byMobile(mobile);
        if (account == null) {
            // A phone without an account gets one, named after the phone number.
            String loginType = field(request, "LoginType").trim();
            if (loginType.isEmpty() || Accounts.isThirdPartyType(loginType)) {
                loginType = OWN_LOGIN_TYPE;
            }
            account = accounts.create(accounts.freeUserName(mobile), loginType);
            account.passwordMd5 = "";
            account.mobile = mobile;
            log("new account " + account.userId + " for phone " + mobile);
        }
        return reply.ok().field("UserInfo", account.toUserInfo().toString());
    }

    private Reply register(Reply reply, JSONObject request) {
        String mobile = field(request, "Mobile").trim();
        String userName = field(request, "UserName").trim();
        String password = field(request, "Password");
        String code = field(request, "CheckCode");
        if (userName.isEmpty() || password.isEmpty()) {
            return reply.fail("用户名和密码不能为空");
        }
        if (!isMobile(mobile)) {
            return reply.fail("手机号码格式不正确");
        }
        if (accounts.byUserName(userName) != null) {
            return reply.status(2, "账号名已注册");
        }
        if (accounts.byMobile(mobile) != null) {
            return reply.status(3, "手机号已注册");
        }
        if (!checkCodes.isValid(mobile, CheckCodes.TYPE_REGISTER, code)) {
            return reply.fail("验证码错误或已失效");
        }
        checkCodes.consume(mobile, CheckCodes.TYPE_REGISTER);
        Accounts.Account account = accounts.create(userName, OWN_LOGIN_TYPE);
        account.passwordMd5 = password;
        account.mobile = mobile;
        log("registered " + userName + " as " + account.userId);
        return reply.ok().field("UserName", userName);
    }

    private Reply forgetPassword(Reply reply, JSONObject request) {
        String userName = field(request, "UserName").trim();
        String mobile = field(request, "Mobile").trim();
        String code = field(request, "CheckCode");
        Accounts.Account account = accounts.byUserName(userName);
        if (account == null || mobile.isEmpty() || !mobile.equals(account.mobile)) {
            return reply.fail("用户名与手机号不匹配");
        }
        if (!checkCodes.isValid(mobile, CheckCodes.TYPE_FIND_PASSWORD, code)) {
            return reply.fail("验证码错误或已失效");
        }
        checkCodes.consume(mobile, CheckCodes.TYPE_FIND_PASSWORD);
        return reply.ok().field("UserName", account.userName);
    }

    private Reply resetPassword(Reply reply, JSONObject request) {
        String userName = field(request, "UserName").trim();
        String newPassword = field(request, "NewPassword");
        if (newPassword.isEmpty()) {
            return reply.fail("新密码不能为空");
        }
        Accounts.Account account = accounts.byUserName(userName);
        if (account == null) {
            return reply.fail("用户不存在");
        }
        account.passwordMd5 = newPassword;
        log("password of " + userName + " reset");
        return reply.ok().field("UserName", account.userName);
    }

    private Reply bindPhone(Reply reply, JSONObject request) {
        Accounts.Account account = accounts.byId(field(request, "UserID"));
        String mobile = field(request, "Mobile").trim();
        String code = field(request, "CheckCode");
        if (account == null) {
            return reply.fail("用户不存在");
        }
        if (!isMobile(mobile)) {
            return reply.fail("手机号码格式不正确");
        }
        Accounts.Account owner = accounts.byMobile(mobile);
        if (owner != null && owner != account) {
            return reply.fail("该手机号已绑定其他账号");
        }
        if (!checkCodes.isValid(mobile, CheckCodes.TYPE_BIND_PHONE, code)) {
            return reply.fail("验证码错误或已失效");
        }
        checkCodes.consume(mobile, CheckCodes.TYPE_BIND_PHONE);
        account.mobile = mobile;
        log("account " + account.userId + " bound to phone " + mobile);
        return reply.ok();
    }

    private Reply unbindPhone(Reply reply, JSONObject request) {
        Accounts.Account account = accounts.byId(field(request, "UserID"));
        if (account == null) {
            return reply.fail("用户不存在");
        }
        account.mobile = "";
        log("account " + account.userId + " unbound its phone");
        return reply.ok();
    }

    private Reply weixinPay(Reply reply, JSONObject request) throws JSONException {
        String outTradeNo = field(request, "out_trade_no").trim();
        String totalFee = field(request, "total_fee");
        if (outTradeNo.isEmpty()) {
            return reply.fail("订单号不能为空");
        }
        if (!Payments.isAmount(totalFee)) {
            return reply.fail("支付金额错误");
        }
        return reply.ok().field("WeixinPayInfo", payments.weixinPayInfo(outTradeNo, totalFee).toString());
    }

    private Reply aliPay(Reply reply, JSONObject request) throws JSONException {
        String subject = field(request, "subject");
        String outTradeNo = field(request, "out_trade_no").trim();
        String totalAmount = field(request, "total_amount");
        String timestamp = field(request, "timestamp").trim();
        if (outTradeNo.isEmpty()) {
            return reply.fail("订单号不能为空");
        }
        if (!Payments.isAmount(totalAmount)) {
            return reply.fail("支付金额错误");
        }
        if (timestamp.isEmpty()) {
            timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        }
        return reply.ok().field("AliPayInfo",
                payments.aliPayInfo(subject, outTradeNo, totalAmount, timestamp).toString());
    }

    private Reply userCoupons(Reply reply, JSONObject request) throws JSONException {
        Accounts.Account account = accounts.byId(field(request, "UserID"));
        String type = field(request, "Type").trim();
        if (account == null) {
            return reply.fail("用户不存在").field("CouponList", new JSONArray().toString());
        }
        if (!Catalogue.COUPON_CARD.equals(type) && !Catalogue.RED_PACKET.equals(type)) {
            return reply.fail("优惠券类型错误").field("CouponList", new JSONArray().toString());
        }
        return reply.ok().field("CouponList", catalogue.userCoupons(account.userId, type).toString());
    }

    private Reply bindCoupon(Reply reply, JSONObject request) throws JSONException {
        Accounts.Account account = accounts.byId(field(request, "UserID"));
        String code = field(request, "CouponCode");
        if (account == null) {
            return reply.fail("用户不存在");
        }
        String type = catalogue.couponType(code);
        if (type == null) {
            return reply.fail("优惠码无效");
        }
        if (catalogue.isCouponBound(code)) {
            return reply.fail("优惠码已绑定");
        }
        catalogue.bindCoupon(account.userId, code);
        log("coupon " + code.trim() + " bound to account " + account.userId);
        return reply.ok().field("Type", type);
    }
}
