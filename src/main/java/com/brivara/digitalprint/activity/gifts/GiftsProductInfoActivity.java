package com.brivara.digitalprint.activity.gifts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.interfaces.OnClientListener;
import com.brivara.digitalprint.utils.SDKTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：创意礼品详情页面，显示产品名称和价格，选择图片交给客户端完成
 */
public class GiftsProductInfoActivity extends BaseActivity
{
	public static final String TAG = GiftsProductInfoActivity.class.getSimpleName();

	private GiftsProductBean productBean = null;

	private TextView nameTextView;
	private TextView priceTextView;
	private Button selectPicButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_giftsproductinfo);

		Intent intent = getIntent();
		String productInfo = intent.getStringExtra("ProductInfo");
		JSONObject productObject;
		try
		{
			productObject = new JSONObject(productInfo == null ? "{}" : productInfo);
		} catch (JSONException e)
		{
			e.printStackTrace();
			productObject = new JSONObject();
		}
		productBean = new GiftsProductBean(productObject);

		setTitle(productBean.getProductName());
		initGiftsProductInfoActivity();
	}

	private void initGiftsProductInfoActivity()
	{
		setBackRelativeLayoutVisibility(true);

		nameTextView = (TextView) findViewById(R.id.textView_activityGiftsProductInfo_name);
		priceTextView = (TextView) findViewById(R.id.textView_activityGiftsProductInfo_price);
		selectPicButton = (Button) findViewById(R.id.button_activityGiftsProductInfo_selectPic);

		nameTextView.setText(productBean.getProductName());
		priceTextView.setText("¥" + productBean.getPrice());

		selectPicButton.setOnClickListener(new View.OnClickListener()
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
		OnClientListener clientListener = SDKTools.getOnClientListener();
		if (clientListener == null)
		{
			return;
		}
		// A copy is handed over, so the client can reset its own list without emptying the
		// pictures kept here.
		List<String> images = new ArrayList<String>();
		List<String> selectedImages = SDKTools.getSelectedImages();
		if (selectedImages != null)
		{
			images.addAll(selectedImages);
		}
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("images", images);
		clientListener.getSelectImageView(this,
				String.valueOf(productBean.getMinWidth()),
				String.valueOf(productBean.getMinHeight()),
				productBean.getMaxCount(), productBean.getMinCount(), map,
				false, productBean.getProductType());
	}

	@Override
	public void backToParent(View v)
	{
		finish();
	}
}
