/*
 * Reads one cart entry's product id, copy count and pages per copy from JSON; missing numbers read
 * as 0.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 类描述：购物车中的一条产品记录
 */
public class ShoppingCartBean
{
	private String productID;
	private int countAll;				//购买份数
	private int templateInfoPagesNum;	//每份的张数

	public ShoppingCartBean(JSONObject object)
	{
		productID = object.optString("ProductID");
		countAll = object.optInt("CountAll");
		templateInfoPagesNum = object.optInt("TemplateInfoPagesNum");
	}

	public String getProductID()
	{
		return productID;
	}

	public int getCountAll()
	{
		return countAll;
	}

	public int getTemplateInfoPagesNum()
	{
		return templateInfoPagesNum;
	}
}
