package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 类描述：购物车中的一条产品记录
 */
public class ShoppingCartBean
{
	private String productID = "";
	private int countAll = 0;				//购买份数
	private int templateInfoPagesNum = 0;	//每份的张数

	public ShoppingCartBean(JSONObject object)
	{
		productID = object.optString("ProductID", "");
		countAll = object.optInt("CountAll", 0);
		templateInfoPagesNum = object.optInt("TemplateInfoPagesNum", 0);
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

	@Override
	public String toString()
	{
		return "ShoppingCartBean{ProductID=" + productID + ", CountAll=" + countAll
				+ ", TemplateInfoPagesNum=" + templateInfoPagesNum + "}";
	}
}
