/*
 * Reads the ADInfo field as a JSON array when Status is 1. On any other status, or when parsing
 * fails, adInfoList stays empty.
 */
package com.brivara.digitalprint.bean.response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类描述：首页广告列表的返回（ADInfo）
 */
public class IndexADResponseBean extends CommonResponseBean {
    public JSONArray adInfoList = new JSONArray();

    public IndexADResponseBean(String response) {
        super(response);

        try {
            if (status == 1) {
                // getString throws when ADInfo is absent, and the catch then leaves the empty
                // array.
                adInfoList = new JSONArray(fields.getString("ADInfo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
