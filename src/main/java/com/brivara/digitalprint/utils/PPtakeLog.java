/*
 * Writes error-level log lines; a null message is logged as "null".
 */
package com.brivara.digitalprint.utils;

import android.util.Log;

/**
 * 类描述：日志输出
 */
public class PPtakeLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
