/*
 * Reads one product category from JSON: the ProductType label, and each object in its List array
 * as a GiftsProductBean, in array order.
 */
package com.brivara.digitalprint.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：一类创意礼品（标签文字及该类下的产品列表）
 */
public class GiftsTypeProductBean
{
	private String productType;
	private List<GiftsProductBean> list = new ArrayList<GiftsProductBean>();

	public GiftsTypeProductBean(JSONObject object) throws JSONException
	{
		productType = object.optString("ProductType");
		// getJSONArray throws when List is missing or not an array, so such a category fails to
		// build instead of coming out empty.
		JSONArray array = object.getJSONArray("List");
		for (int i = 0; i < array.length(); i++)
		{
			list.add(new GiftsProductBean(array.getJSONObject(i)));
		}
	}

	public String getProductType()
	{
		return productType;
	}

	public List<GiftsProductBean> getList()
	{
		return list;
	}
}
