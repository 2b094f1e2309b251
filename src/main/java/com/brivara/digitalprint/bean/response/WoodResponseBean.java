/*
 * Reads the ProductList field as a JSON array when Status is 1. On any other status, or when
 * parsing fails, productList stays empty.
 */
package com.brivara.digitalprint.bean.response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类描述：礼品商品列表的返回（ProductList）
 */
public class WoodResponseBean extends CommonResponseBean {
    public JSONArray productList = new JSONArray();

    public WoodResponseBean(String response) {
        super(response);

        try {
            if (status == 1) {
                // getString throws when ProductList is absent, and the catch then leaves the empty
                // array.
                productList = new JSONArray(fields.getString("ProductList"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
