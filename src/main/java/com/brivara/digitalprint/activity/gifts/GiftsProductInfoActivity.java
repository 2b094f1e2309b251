/*
 * Shows one gift product and lets the embedding app pick pictures for it. The ProductInfo extra is
 * parsed as JSON into a GiftsProductBean; its name fills the title and the name field, and its
 * price is shown after a yuan sign. Tapping select-picture passes the product's size and count
 * limits, plus any images already chosen for it, to the app's listener, which does the picking.
 */
package com.brivara.digitalprint.activity.gifts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.utils.SDKTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：创意礼品详情页面，显示产品名称和价格，选择图片交给客户端完成
 */
public class GiftsProductInfoActivity extends BaseActivity
{
	private GiftsProductBean productBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_giftsproductinfo);

		String productInfo = getIntent().getStringExtra("ProductInfo");
		JSONObject productObject = new JSONObject();
		try
		{
			// A missing extra parses as an empty object. Bad JSON keeps the empty object made
			// above, so the getters return empty strings and zeros instead of failing.
			productObject = new JSONObject(productInfo == null ? "{}" : productInfo);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		productBean = new GiftsProductBean(productObject);

		setTitle(productBean.getProductName());
		setBackRelativeLayoutVisibility(true);
		((TextView) findViewById(R.id.textView_activityGiftsProductInfo_name)).setText(productBean.getProductName());
		((TextView) findViewById(R.id.textView_activityGiftsProductInfo_price)).setText("¥" + productBean.getPrice());
		findViewById(R.id.button_activityGiftsProductInfo_selectPic).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectPicture();
			}
		});
	}

	/**
	 * 让客户端按本产品的图片尺寸和张数要求选择图片，已选的图片放在 "images" 中带过去
	 */
	private void selectPicture()
	{
		// Object keys and values because the listener interface takes a Map<Object, Object>.
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("images", SDKTools.getSelectedImages(productBean.getProductid()));
		// A product with no MinWidth sends "0", since optInt gives 0 for a missing key. The upload
		// flag is always false here.
		SDKTools.getOnClientListener().getSelectImageView(this,
				String.valueOf(productBean.getMinWidth()),
				String.valueOf(productBean.getMinHeight()),
				productBean.getMaxCount(), productBean.getMinCount(), map,
				false, productBean.getProductType());
	}

	/**
	 * Overridden because the base back hook does nothing.
	 */
	@Override
	public void backToParent(View v)
	{
		finish();
	}
}
