package com.brivara.digitalprint.network;

/**
 * 类描述：网络请求服务，请求结果通过 CallServiceListener.callFinish 在主线程返回
 */
public abstract class CallService {

    /**
     * 请求完成的回调（主线程）
     */
    public interface CallServiceListener {
        void callFinish(CallData callData);
    }

    /**
     * 一次请求的结果
     */
    public static class CallData {
        /** 请求id，即 callOAService 的返回值 */
        public int    id;
        /** HTTP 状态码；无法连接时为 -1 */
        public int    responseCode = -1;
        /** 返回内容，失败时为空数组，不会为 null */
        public byte[] responseBody = new byte[0];
        /** 给用户看的错误信息，成功时为空串 */
        public String errorMsg     = "";
    }

    protected CallServiceListener listener;

    public CallService(CallServiceListener listener) {
        this.listener = listener;
    }
}
