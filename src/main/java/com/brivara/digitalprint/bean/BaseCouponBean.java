/*
 * Has no fields of its own; subclasses supply the data and their own serialVersionUID.
 */
package com.brivara.digitalprint.bean;

import java.io.Serializable;

/**
 * 类描述：优惠卡/红包的基类，可通过Intent传递
 */
public class BaseCouponBean implements Serializable
{
	private static final long serialVersionUID = 1L;
}
