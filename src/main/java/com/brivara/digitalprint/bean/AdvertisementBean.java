/*
 * Holds one ad's title, link and image address read from a JSON object; optString turns absent
 * keys into empty strings.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 类描述：广告信息（标题、跳转链接、图片地址）
 */
public class AdvertisementBean
{
	private String adTitle;
	private String adURL;
	private String adImage;

	public AdvertisementBean(JSONObject object)
	{
		adTitle = object.optString("ADTitle");
		adURL = object.optString("ADURL");
		adImage = object.optString("ADImage");
	}

	public String getAdTitle()
	{
		return adTitle;
	}

	public String getAdURL()
	{
		return adURL;
	}

	public String getAdImage()
	{
		return adImage;
	}
}
