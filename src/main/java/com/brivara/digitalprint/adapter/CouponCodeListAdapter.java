/*
 * Lists a user's cards and recycles row views. Each row shows the amount and end date, a check
 * mark when its card number equals the stored cardNo, and half opacity when the card is marked
 * unusable. setCardNo does not refresh the list, so the caller must notify the adapter for the
 * mark to move.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.UserCouponCodeBean;

import java.util.ArrayList;

/**
 * 类描述：优惠卡/红包列表适配器。显示面值和有效期，已选中的卡显示选中标记，不可用的卡置灰
 */
public class CouponCodeListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<UserCouponCodeBean> list;
	/**
	 * Starts empty, so no row is checked until setCardNo runs. Passing null there makes getView
	 * throw.
	 */
	private String cardNo = "";		//已选中的卡号

	public CouponCodeListAdapter(Context context, ArrayList<UserCouponCodeBean> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setCardNo(String cardNo)
	{
		this.cardNo = cardNo;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// false because the list view attaches the row itself.
			convertView = inflater.inflate(R.layout.adapter_couponcodelist, parent, false);
		}
		UserCouponCodeBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_content)).setText("¥" + bean.getMoney());
		((TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_time)).setText("有效期至：" + bean.getEndTime());
		// INVISIBLE keeps the mark's space, so checked and unchecked rows line up.
		convertView.findViewById(R.id.iv_adapter_couponcodelist_ischeck)
				.setVisibility(cardNo.equals(bean.getCardNo()) ? View.VISIBLE : View.INVISIBLE);
		// Alpha is set on every bind, so a recycled row never keeps the dimming of the card it
		// showed before.
		convertView.setAlpha(bean.getUsable() ? 1.0f : 0.5f);
		return convertView;
	}
}
