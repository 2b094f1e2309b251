/*
 * Reads the CouponList field as a JSON array when Status is 1. On any other status, or when
 * parsing fails, couponList stays empty.
 */
package com.brivara.digitalprint.bean.response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类描述：用户优惠券/红包列表的返回（CouponList）
 */
public class CouponCodeListResponseBean extends CommonResponseBean {
    public JSONArray couponList = new JSONArray();

    public CouponCodeListResponseBean(String response) {
        super(response);

        try {
            if (status == 1) {
                // The field is read as text and parsed again, so it must hold the text of a JSON
                // array.
                couponList = new JSONArray(fields.getString("CouponList"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
