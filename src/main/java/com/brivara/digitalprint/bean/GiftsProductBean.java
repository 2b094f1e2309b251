package com.brivara.digitalprint.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：创意礼品产品信息
 */
public class GiftsProductBean
{
	private String productid = "";
	private String productName = "";
	private String price = "";
	private String imageUrl = "";
	private int minWidth = 0;
	private int minHeight = 0;
	private int maxCount = 0;
	private int minCount = 0;
	private String productType = "";

	public GiftsProductBean(JSONObject object)
	{
		productid = object.optString("Productid", "");
		productName = object.optString("ProductName", "");
		price = object.optString("Price", "");
		imageUrl = object.optString("ImageUrl", "");
		minWidth = object.optInt("MinWidth", 0);
		minHeight = object.optInt("MinHeight", 0);
		maxCount = object.optInt("MaxCount", 0);
		minCount = object.optInt("MinCount", 0);
		productType = object.optString("ProductType", "");
	}

	/**
	 * 转换成JSON对象，与构造方法读取的字段一致
	 */
	public JSONObject toJSONObject()
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("Productid", productid);
			object.put("ProductName", productName);
			object.put("Price", price);
			object.put("ImageUrl", imageUrl);
			object.put("MinWidth", minWidth);
			object.put("MinHeight", minHeight);
			object.put("MaxCount", maxCount);
			object.put("MinCount", minCount);
			object.put("ProductType", productType);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return object;
	}

	public String getProductid()
	{
		return productid;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getPrice()
	{
		return price;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public int getMinHeight()
	{
		return minHeight;
	}

	public int getMaxCount()
	{
		return maxCount;
	}

	public int getMinCount()
	{
		return minCount;
	}

	public String getProductType()
	{
		return productType;
	}
}
