/*
 * Sends JSON bodies by HTTP POST on a shared thread pool and hands each result back on the main
 * thread. callOAService assigns an id, queues doPost and returns the id at once. When doPost
 * finishes, a Handler on the main looper gives its CallData to the listener, unless the id was
 * cancelled before that callback runs.
 */
package com.brivara.digitalprint.network;

import android.os.Handler;
import android.os.Looper;

import com.brivara.digitalprint.model.Global;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类描述：向服务端发送请求。请求为 POST &lt;服务地址&gt;/&lt;msgType&gt;，内容为 JSON 文本；
 * 在后台线程执行，结果在主线程通过 callFinish 返回。
 */
public class PPtakeCallService extends CallService {
    public static final String NET_ERROR_MSG = "网络连接失败，请检查网络";

    /** 所有服务共用的请求id，从1开始 */
    private static final AtomicInteger nextCallId = new AtomicInteger(1);

    /**
     * The cached pool makes or reuses a thread for each task, so concurrent requests do not wait
     * on each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Ids whose results are to be dropped; an id leaves the set when its result arrives on the
     * main thread.
     */
    private final Set<Integer> cancelledIds = new HashSet<Integer>();

    public PPtakeCallService(CallServiceListener listener) {
        super(listener);
    }

    /**
     * 发送请求，立即返回请求id；url 为 "" 时使用 Global.serviceAddress
     */
    public int callOAService(String url, String msgType, JSONObject content) {
        final int callId = nextCallId.getAndIncrement();
        // url must not be null; e.g. url "" with msgType "Login" posts to Global.serviceAddress +
        // "/Login".
        final String requestUrl = (url.length() == 0 ? Global.serviceAddress : url) + "/" + msgType;
        final byte[] requestBody = content.toString().getBytes(StandardCharsets.UTF_8);
        // Bound to the main looper, so the listener runs on the main thread whichever thread
        // called this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CallData callData = doPost(callId, requestUrl, requestBody);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // remove both checks and clears the mark, so a cancelled id is skipped
                        // once and is not kept afterwards.
                        if (!cancelledIds.remove(callId)) {
                            listener.callFinish(callData);
                        }
                    }
                });
            }
        });
        return callId;
    }

    /** 取消请求：之后到达的结果不再回调 */
    public void cancelCallService(int id) {
        cancelledIds.add(id);
    }

    private static CallData doPost(int callId, String requestUrl, byte[] requestBody) {
        CallData callData = new CallData();
        callData.id = callId;
        // Starts as the network error text; only a 200 reply whose body is read in full clears it.
        callData.errorMsg = NET_ERROR_MSG;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // 15 s to connect and 30 s between reads; a timeout raises an IOException, which is
            // caught below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(requestBody);
            out.close();
            int code = connection.getResponseCode();
            // Any other code keeps the empty body and the error text, but that code is still
            // recorded.
            if (code == 200) {
                callData.responseBody = readAll(connection.getInputStream());
                callData.errorMsg = "";
            }
            // Set after the body is read, so a failure while reading leaves -1 instead of
            // reporting 200 with no body.
            callData.responseCode = code;
        } catch (IOException e) {
            // The caller still gets a CallData, holding whatever fields were set before the
            // failure.
            e.printStackTrace();
        }
        return callData;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read gives -1 at the end of the stream; until then each chunk of up to 4096 bytes is
        // appended.
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }
}
