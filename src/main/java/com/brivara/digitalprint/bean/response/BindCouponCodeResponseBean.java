/*
 * Adds the reply's Type field to the common Status and ErrorMsg reading.
 */
package com.brivara.digitalprint.bean.response;

/**
 * 类描述：绑定优惠码的返回，type 1 为优惠券，2 为红包
 */
public class BindCouponCodeResponseBean extends CommonResponseBean {
    public int type;

    public BindCouponCodeResponseBean(String response) {
        super(response);
        // 0 when Type is missing or the reply could not be parsed.
        type = fields.optInt("Type");
    }
}
