package com.brivara.digitalprint.network;

import android.os.Handler;
import android.os.Looper;

import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.PPtakeLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类描述：向服务端发送请求。请求为 POST &lt;服务地址&gt;/&lt;msgType&gt;，内容为 JSON 文本；
 * 在后台线程执行，结果在主线程通过 callFinish 返回。
 */
public class PPtakeCallService extends CallService {
    public static final String TAG = PPtakeCallService.class.getSimpleName();

    public static final String NET_ERROR_MSG = "网络连接失败，请检查网络";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT    = 30000;

    /** 所有服务共用的请求id，从1开始 */
    private static final AtomicInteger nextCallId = new AtomicInteger(1);

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PPtakeCallService-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Set<Integer> cancelledIds = Collections.synchronizedSet(new HashSet<Integer>());

    public PPtakeCallService(CallServiceListener listener) {
        super(listener);
    }

    /**
     * 发送请求，立即返回请求id
     *
     * @param url     服务地址，"" 表示使用 Global.serviceAddress
     * @param msgType 请求类型，例如 LoginReq
     * @param content 请求内容
     */
    public int callOAService(String url, String msgType, JSONObject content) {
        final int callId = nextCallId.getAndIncrement();
        String base = (url == null || url.length() == 0) ? Global.serviceAddress : url;
        if (base == null) {
            base = "";
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        final String requestUrl = base + "/" + msgType;
        final byte[] requestBody = (content == null ? "{}" : content.toString())
                .getBytes(StandardCharsets.UTF_8);
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CallData callData = doPost(callId, requestUrl, requestBody);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelledIds.remove(callId)) {
                            return;
                        }
                        if (listener != null) {
                            listener.callFinish(callData);
                        }
                    }
                });
            }
        });
        return callId;
    }

    /**
     * 取消请求：之后到达的结果不再回调
     */
    public void cancelCallService(int id) {
        cancelledIds.add(id);
    }

    private static CallData doPost(int callId, String requestUrl, byte[] requestBody) {
        CallData callData = new CallData();
        callData.id = callId;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setFixedLengthStreamingMode(requestBody.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(requestBody);
                out.flush();
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = readAll(in);
            callData.responseCode = code;
            callData.responseBody = body;
            callData.errorMsg = code == 200 ? "" : NET_ERROR_MSG;
        } catch (IOException | RuntimeException e) {
            PPtakeLog.e(TAG, "callOAService " + requestUrl + " : " + e);
            callData.responseCode = -1;
            callData.responseBody = new byte[0];
            callData.errorMsg = NET_ERROR_MSG;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return callData;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bos.toByteArray();
    }
}
