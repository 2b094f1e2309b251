package com.brivara.digitalprint.model;

import org.json.JSONObject;

/**
 * 类描述：SDK全局数据
 */
public class Global {
    /** 本版本的品牌标识（作为 Pfor / Adfor / LoginType 发送） */
    public static final String SDK_FOR = "and_pptake";
    /** 另一品牌的标识 */
    public static final String WO_YUN = "and_woyun";

    /** 当前登录用户信息，未登录时为空对象 */
    public static JSONObject userInfo = new JSONObject();

    /** 服务地址，由启动命令或测试设定 */
    public static String serviceAddress = System.getProperty("digitalprint.serviceAddress", "");
}
