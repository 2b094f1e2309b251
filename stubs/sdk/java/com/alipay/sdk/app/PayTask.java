// Local stand-in for the payment SDK (stubs/sdk); payment is not rebuilt here: an order is
// answered unpaid ("6001", cancelled by the user) unless a test's own call set the next status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String nextResultStatus = null;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status that the next payV2 call answers ("9000" paid, "8000" being
     * processed, "4000" failed, "6001" cancelled, "6002" network error).
     */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Answers {resultStatus, result, memo}; result is the order text when paid, "" otherwise.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        if (status == null) {
            status = orderInfo == null || orderInfo.length() == 0 ? "4000" : "6001";
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) && orderInfo != null ? orderInfo : "");
        result.put("memo", memoOf(status));
        return result;
    }

    private static String memoOf(String status) {
        if ("9000".equals(status)) {
            return "";
        } else if ("8000".equals(status)) {
            return "正在处理中";
        } else if ("4000".equals(status)) {
            return "订单支付失败";
        } else if ("6001".equals(status)) {
            return "用户中途取消";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        }
        return "";
    }
}
