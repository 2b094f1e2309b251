/*
 * Abstract base for request services: it keeps the listener that receives results, and CallData
 * holds one result.
 */
package com.brivara.digitalprint.network;

/**
 * 类描述：网络请求服务，请求结果通过 CallServiceListener.callFinish 在主线程返回
 */
public abstract class CallService {

    public interface CallServiceListener {
        void callFinish(CallData callData);
    }

    /** 一次请求的结果；失败时 responseCode 不是 200，responseBody 为空数组 */
    public static class CallData {
        public int    id;
        /**
         * -1 is no HTTP status, so a CallData that no reply ever filled in cannot pass for a
         * server answer.
         */
        public int    responseCode = -1;
        public byte[] responseBody = new byte[0];
        public String errorMsg     = "";
    }

    protected CallServiceListener listener;

    public CallService(CallServiceListener listener) {
        this.listener = listener;
    }
}
