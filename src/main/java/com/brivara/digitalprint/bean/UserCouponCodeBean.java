/*
 * Holds one user card read from JSON. Every field except usable comes from the server. usable
 * starts false and is set by whatever code checks the card against the current order.
 */
package com.brivara.digitalprint.bean;

import org.json.JSONObject;

/**
 * 类描述：用户的优惠卡/红包
 */
public class UserCouponCodeBean extends BaseCouponBean
{
	private static final long serialVersionUID = 1L;

	private String cardNo;			//卡号
	private String x;				//使用门槛：金额或张数
	private String status;			//"1" 可用
	private String couponCode;		//h0002 按金额门槛，h0004 按指定产品张数门槛
	private String productid;		//h0004 对应的产品
	private String money;			//抵扣金额
	private String endTime;			//有效期
	/**
	 * The constructor leaves this false, and CouponCodeListAdapter dims rows where it is false, so
	 * a card looks unusable until setUsable(true) runs.
	 */
	private boolean usable;			//是否满足当前订单的使用条件

	public UserCouponCodeBean(JSONObject object)
	{
		cardNo = object.optString("CardNo");
		// A missing X reads as "0", unlike the other fields, which read as empty strings.
		x = object.optString("X", "0");
		status = object.optString("Status");
		couponCode = object.optString("CouponCode");
		productid = object.optString("Productid");
		money = object.optString("Money");
		endTime = object.optString("EndTime");
	}

	public String getCardNo()
	{
		return cardNo;
	}

	public String getX()
	{
		return x;
	}

	public String getStatus()
	{
		return status;
	}

	public String getCouponCode()
	{
		return couponCode;
	}

	public String getProductid()
	{
		return productid;
	}

	public String getMoney()
	{
		return money;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public boolean getUsable()
	{
		return usable;
	}

	public void setUsable(boolean usable)
	{
		this.usable = usable;
	}
}
