/*
 * Wraps a product's JSON object and reads each field when asked, so later changes to that object
 * show through. toJSONObject returns that same object. Missing string keys read as empty and
 * missing numbers as 0.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 类描述：创意礼品产品信息，字段直接从产品的JSON对象读取
 */
public class GiftsProductBean
{
	private JSONObject object;

	public GiftsProductBean(JSONObject object)
	{
		this.object = object;
	}

	public JSONObject toJSONObject()
	{
		return object;
	}

	public String getProductid()
	{
		return object.optString("Productid");
	}

	public String getProductName()
	{
		return object.optString("ProductName");
	}

	public String getPrice()
	{
		return object.optString("Price");
	}

	public String getImageUrl()
	{
		return object.optString("ImageUrl");
	}

	/**
	 * optInt also converts numeric strings, so "600" gives 600; anything it cannot read gives 0.
	 */
	public int getMinWidth()
	{
		return object.optInt("MinWidth");
	}

	public int getMinHeight()
	{
		return object.optInt("MinHeight");
	}

	public int getMaxCount()
	{
		return object.optInt("MaxCount");
	}

	public int getMinCount()
	{
		return object.optInt("MinCount");
	}

	public String getProductType()
	{
		return object.optString("ProductType");
	}
}
