package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.UserCouponCodeBean;

import java.util.ArrayList;

/**
 * 类描述：优惠卡/红包列表适配器。显示面值、使用条件、名称和有效期，已选中的卡显示选中标记，不可用的卡置灰
 */
public class CouponCodeListAdapter extends BaseAdapter
{
	private static final int COLOR_MONEY = Color.parseColor("#FF5A5A");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_SUB_TEXT = Color.parseColor("#888888");
	private static final int COLOR_DISABLED = Color.parseColor("#BBBBBD");

	private LayoutInflater inflater;
	private ArrayList<UserCouponCodeBean> list;
	private String cardNo = "";		//已选中的卡号

	public CouponCodeListAdapter(Context context, ArrayList<UserCouponCodeBean> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setCardNo(String cardNo)
	{
		this.cardNo = cardNo == null ? "" : cardNo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_couponcodelist, parent, false);
			holder = new ViewHolder();
			holder.moneyTextView = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_content);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_desc);
			holder.memoTextView = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_memo);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_adapter_couponcodelist_time);
			holder.checkImageView = (ImageView) convertView.findViewById(R.id.iv_adapter_couponcodelist_ischeck);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		UserCouponCodeBean bean = list.get(position);
		holder.moneyTextView.setText("¥" + bean.getMoney());
		holder.nameTextView.setText(bean.getName());
		holder.memoTextView.setText(getConditionText(bean));
		holder.timeTextView.setText("有效期至：" + bean.getEndTime());

		boolean checked = !cardNo.equals("") && cardNo.equals(bean.getCardNo());
		holder.checkImageView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);

		// Coupons that cannot be used for this order are greyed out.
		boolean usable = bean.getUsable();
		convertView.setAlpha(usable ? 1.0f : 0.5f);
		holder.moneyTextView.setTextColor(usable ? COLOR_MONEY : COLOR_DISABLED);
		holder.nameTextView.setTextColor(usable ? COLOR_TEXT : COLOR_DISABLED);
		holder.memoTextView.setTextColor(usable ? COLOR_SUB_TEXT : COLOR_DISABLED);
		holder.timeTextView.setTextColor(usable ? COLOR_SUB_TEXT : COLOR_DISABLED);
		return convertView;
	}

	/**
	 * 使用条件：h0004 为指定产品的张数门槛，其余为金额门槛
	 */
	private String getConditionText(UserCouponCodeBean bean)
	{
		String x = bean.getX();
		if ("h0004".equals(bean.getCouponCode()))
		{
			return "指定产品满" + x + "张可用";
		}
		double threshold = 0;
		try
		{
			threshold = Double.valueOf(x);
		} catch (NumberFormatException e)
		{
			threshold = 0;
		}
		return threshold > 0 ? "满" + x + "元可用" : "无门槛";
	}

	private static class ViewHolder
	{
		TextView moneyTextView;
		TextView nameTextView;
		TextView memoTextView;
		TextView timeTextView;
		ImageView checkImageView;
	}
}
