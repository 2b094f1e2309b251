/*
 * Reports calls made within 500 ms of the previous one; every call resets the timer, and the first
 * call returns false.
 */
package com.brivara.digitalprint.utils;

/**
 * 类描述：防止按钮被快速重复点击
 */
public class ClickUtils {
    private static long lastClickTime = 0;

    /** 距上一次调用不足 500 毫秒时返回 true */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }
}
