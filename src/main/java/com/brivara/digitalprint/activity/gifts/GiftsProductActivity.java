/*
 * Builds a gift product screen from two network requests sent in onCreate, one for the product
 * list and one for advertisements, each through its own PPtakeCallService. Both responses arrive
 * in callFinish, which tells them apart by the call id each request returned. The product reply
 * becomes one RadioButton tab and one GridView page per product type, and a cursor strip and a
 * horizontal scroll follow the page. The ad reply fills an ADViewPager with one inflated view per
 * ad, plus a row of dot indicators. Tapping a product or an http/https ad opens a detail activity.
 */
package com.brivara.digitalprint.activity.gifts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.adapter.AdvertisingAdapter;
import com.brivara.digitalprint.adapter.GiftsViewPagerGridAdapter;
import com.brivara.digitalprint.adapter.WoodViewPagerAdapter;
import com.brivara.digitalprint.bean.AdvertisementBean;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.bean.GiftsTypeProductBean;
import com.brivara.digitalprint.bean.response.IndexADResponseBean;
import com.brivara.digitalprint.bean.response.WoodResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.view.ADViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：创意礼品查看页面
 */
public class GiftsProductActivity extends BaseActivity implements
		CallService.CallServiceListener
{

	public static final String TAG = GiftsProductActivity.class
			.getSimpleName();

	/**
	 * Picked by setResID from Global.SDK_FOR; they must be set before any tab is built, because
	 * getRadioButton and initTabViewAndPager read them.
	 */
	private int tabTextStyleResID;
	private int tabCursorColorResID;

	/**
	 * Assigned only in initTabViewAndPager; the tab listener uses it, and the first tab is checked
	 * only after this pager has its adapter.
	 */
	private ViewPager giftsViewPager = null;
	private List<View> listViewPager = new ArrayList<View>();
	private WoodViewPagerAdapter pagerAdapter = null;
	private List<GiftsTypeProductBean> giftsTypeProductBeans = new ArrayList<GiftsTypeProductBean>();
	private ImageView cursorImageView = null;
	private LinearLayout cursorLayout = null;
	private RadioGroup tabGroup = null;
	/**
	 * Pixel width of every tab, also used as the cursor width and as the unit for cursor padding
	 * and scroll offsets.
	 */
	private int tabButtonWidth = 0;
	/**
	 * Tab i, page i and list index i all refer to the same product type.
	 */
	private int tabCount = 1;
	private HorizontalScrollView horizontalScrollView;

	/** 广告控件 */
	private ADViewPager adViewPager;
	private LayoutInflater adLayoutInflater;

	private PPtakeCallService ADInfoCaller = null;// 获取广告数据对象

	/**
	 * Stays -1 until getADInfo stores the id returned by callOAService, which callFinish compares
	 * against.
	 */
	private int ADInfoCallId = -1;// 获取广告请求id

	private PPtakeCallService getGiftsListCallService = null;// 获取礼品列表对象
	private int getGiftsListcallID;
	/** 存储广告的集合 */
	private List<AdvertisementBean> adBeanList = new ArrayList<AdvertisementBean>();

	/** 广告的适配器 */
	private AdvertisingAdapter advertisingAdapter;

	/** 导航圆点图片 */
	private ImageView[] indicator_imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setResID runs before the views are built, and both requests are sent only after the
		// views are found, because the response handling fills those views.
		setView(R.layout.activity_giftsproduct);
		setTitle("创意礼品");
		getGiftsListCallService = new PPtakeCallService(this);
		setResID();
		initGiftsProductActivity();
		getGiftsProductList();
		getADInfo();
	}

	/**
	 * 返回按钮监听事件
	 */
	@Override
	public void backToParent(View v)
	{
		finish();
	}

	/**
	 * 根据不同的SDK设置不同的资源ID
	 */
	private void setResID()
	{
		if (Global.SDK_FOR.equals(Global.WO_YUN))
		{
			tabCursorColorResID = R.color.woyun_text;
			tabTextStyleResID = R.style.wood_tab_textView_style;
		}
		else
		{
			tabCursorColorResID = R.color.baidu_text;
			tabTextStyleResID = R.style.baidu_wood_tab_textView_style;
		}
	}

	private void initGiftsProductActivity()
	{
		setBackRelativeLayoutVisibility(true);

		adViewPager = (ADViewPager) findViewById(R.id.viewPager_activityGiftsProduct_advertisement);
		adLayoutInflater = LayoutInflater.from(this);

		tabGroup = (RadioGroup) findViewById(R.id.rg_activityGiftsProduct_tabLayout);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// checkedId is the tab index, because getRadioButton gives button i the id i, so
				// it maps directly to a page.
				giftsViewPager.setCurrentItem(checkedId);
			}
		});

		cursorImageView = (ImageView) findViewById(R.id.iv_activityGiftsProduct_cursor);
		cursorLayout = (LinearLayout) findViewById(R.id.ll_activityGiftsProduct_cursor);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_activityGiftsProduct);
	}

	/**
	 * 获取礼品列表
	 */
	private void getGiftsProductList()
	{
		showProgressDialog();
		JSONObject giftsListObject = new JSONObject();

		try
		{
			giftsListObject.put("Pfor", Global.SDK_FOR);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The returned id is kept so callFinish can match this reply.
		getGiftsListcallID = getGiftsListCallService.callOAService("",
				"GetGiftProductListReq", giftsListObject);
	}

	/**
	 * 获取广告信息
	 */
	private void getADInfo()
	{
		Log.e(TAG, "getADInfo");
		showProgressDialog();
		ADInfoCaller = new PPtakeCallService(this);
		JSONObject object = new JSONObject();
		try
		{
			object.put("ADType", "6");// 广告类型
			object.put("Adfor", Global.SDK_FOR);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		ADInfoCallId = ADInfoCaller.callOAService("", "GetIndexADReq", object);
	}

	private void initTabViewAndPager(List<GiftsTypeProductBean> mList)
	{
		// An empty list builds no tabs or pages.
		tabCount = mList.size();
		if (tabCount != 0)
		{
			if (tabCount > 4)
			{
				// With more than four types the tabs use a fixed dimension and the row scrolls;
				// otherwise getWidth() is shared, e.g. 1080 over 3 tabs gives 360 each.
				tabButtonWidth = (int) getResources().getDimension(
						R.dimen.product_tab_button_width);
			}
			else
			{
				tabButtonWidth = getWidth() / tabCount;
			}

			// 设置滑动导航图标宽度
			cursorImageView.getLayoutParams().width = tabButtonWidth;
			// 设置滑动导航图标背景色
			cursorImageView.setBackgroundResource(tabCursorColorResID);

			// 设置RadioButton布局参数
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					tabButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each tab and its page are added in the same iteration, keeping their indexes
			// aligned.
			for (int i = 0; i < tabCount; i++)
			{
				GiftsTypeProductBean bean = mList.get(i);
				tabGroup.addView(getRadioButton(bean, i), mLayoutParams);

				// 给ViewPager添加相应的View
				// 这里我的方法是通过XML文件设置的视图
				listViewPager.add(getGridView(bean));
			}
			// 将gridview放到viewpaer中进行显示
			giftsViewPager = (ViewPager) findViewById(R.id.vp_activityGiftsProduct_page);
			pagerAdapter = new WoodViewPagerAdapter(listViewPager);
			// 设置Adapter
			giftsViewPager.setAdapter(pagerAdapter);
			giftsViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
					{

						// position :当前页面 positionOffset:当前页面偏移的百分比 positionOffsetPixels:当前页面偏移的像素位置
						// position从0~(tabCount-1)
						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels)
						{
							// The cursor moves one tab width while the page moves one getWidth();
							// e.g. width 270, getWidth 1080, position 1, offset 540 gives padding
							// 270 + 540*270/1080 = 405.
							cursorLayout.setPadding(position * tabButtonWidth
									+ (positionOffsetPixels * tabButtonWidth
											/ getWidth()), 0, 0, 0);
						}

						@Override
						public void onPageSelected(int index)
						{
							((RadioButton) tabGroup.getChildAt(index))
									.setChecked(true);

							// The scroll view's on-screen x is the base for the rightward scroll
							// below.
							int[] location = new int[2];
							horizontalScrollView
									.getLocationOnScreen(location);
							int x = location[0];
							int y = location[1];

							// With 8 tabs, indexes 5 to 7 scroll right by 2.5 tab widths, 0 to 2
							// scroll back to 0, and 3 to 4 leave the scroll as it is; with 3 or
							// fewer tabs every index takes the first branch.
							if (index >= (tabCount - 3))
							{
								horizontalScrollView.scrollTo(
										(int) (x + 2.5 * tabButtonWidth), y);
							}
							else if (index < 3)
							{
								horizontalScrollView.scrollTo(0, y);
							}
						}

						@Override
						public void onPageScrollStateChanged(int state)
						{

						}
					});

			// 设置第一个标签被选中
			((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
		}
	}

	private void initADInfoScrollView(JSONArray advertisingList)
	{

		Log.e("initADInfoScrollView", advertisingList.toString());

		// An entry that fails to parse is skipped; adBeanList is appended to, not cleared.
		for (int i = 0; i < advertisingList.length(); i++)
		{
			try
			{
				AdvertisementBean bean = new AdvertisementBean(
						advertisingList.getJSONObject(i));
				adBeanList.add(bean);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}

		List<View> list;
		View view;
		list = new ArrayList<View>();
		// One view per bean, in list order, so a pager position is also an index into adBeanList.
		for (int i = 0; i < adBeanList.size(); i++)
		{
			view = adLayoutInflater.inflate(R.layout.adapter_advertising, null);
			// The bean is stored as the view tag; AdvertisingAdapter reads it to load the ad's
			// image into the view.
			view.setTag(adBeanList.get(i));
			list.add(view);
		}
		advertisingAdapter = new AdvertisingAdapter(list, this, true);
		adViewPager.setAdapter(advertisingAdapter);
		adViewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		adViewPager
				.setOnSingleTouchListener(new ADViewPager.OnSingleTouchListener()
				{
					@Override
					public void onSingleTouch(int position)
					{
						// 点击图片跳转的操作
						AdvertisementBean bean = adBeanList.get(position);
						String URLString = bean.getAdURL();
						// Only http or https addresses open ProductInfoActivity with the title and
						// URL; any other value does nothing.
						if (!URLString.equals("")
								&& (URLString.startsWith("http://") || URLString
										.startsWith("https://")))
						{
							Intent ADInfoIntent = new Intent(
									GiftsProductActivity.this,
									ProductInfoActivity.class);
							ADInfoIntent.putExtra("productTitle",
									bean.getAdTitle());
							ADInfoIntent.putExtra("productUrl",
									bean.getAdURL());
							startActivity(ADInfoIntent);
							return;
						}
					}
				});
		adViewPager.start();
		// 初始化导航圆点
		int indicatorSize = (int) getResources().getDimension(
				R.dimen.ad_indicator_size);
		// Sized to adBeanList so ViewPagerChangeListener can index a dot by page position.
		indicator_imgs = new ImageView[adBeanList.size()];
		View v = findViewById(R.id.indicator_activityGiftsProduct);
		for (int i = 0; i < adBeanList.size(); i++)
		{
			ImageView imgView = new ImageView(this);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					indicatorSize, indicatorSize);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			// The first dot starts selected to match the pager's initial page 0.
			if (i == 0)
			{
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.advertising_select);
			}
			else
			{
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.advertising_disselect);
			}
			((ViewGroup) v).addView(indicator_imgs[i]);
		}
	}

	/**
	 * 每页对应的view，对应一个GridAdapter
	 * 
	 * @param bean
	 * @return
	 */
	private View getGridView(final GiftsTypeProductBean bean)
	{
		// The grid and its click handler read the same bean.getList(), so a click position indexes
		// that list.
		GiftsViewPagerGridAdapter gridAdapter = new GiftsViewPagerGridAdapter(
				this, bean.getList());

		View view = getLayoutInflater().inflate(
				R.layout.gridview_wood_viewpager, null);
		GridView gridView = (GridView) view
				.findViewById(R.id.grid_wood_viewpager);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id)
			{

				GiftsProductBean productBean = bean.getList().get(position);

				// A product with an empty id is not opened; otherwise it is passed as a JSON
				// string under "ProductInfo".
				if (!productBean.getProductid().equals(""))
				{
					Intent giftsActivity = new Intent(
							GiftsProductActivity.this,
							GiftsProductInfoActivity.class);
					giftsActivity.putExtra("ProductInfo", productBean
							.toJSONObject().toString());
					startActivity(giftsActivity);
				}
			}
		});

		return view;
	}

	/**
	 * 创建RadioButton
	 * 
	 * @param bean
	 * @param i
	 * @return
	 */
	private RadioButton getRadioButton(GiftsTypeProductBean bean, int i)
	{
		RadioButton r = new RadioButton(this);
		r.setGravity(Gravity.CENTER);
		r.setTextAppearance(this, tabTextStyleResID);
		// This id is the page index that onCheckedChanged passes to the pager.
		r.setId(i);
		r.setTag(bean);
		r.setText(bean.getProductType());
		// A transparent button drawable hides the radio circle, leaving only the styled text as
		// the tab.
		r.setButtonDrawable(android.R.color.transparent);
		r.setPadding(20, 20, 20, 20);
		return r;
	}

	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Every dot is reset before the current one is marked, so exactly one shows as
			// selected.
			for (int i = 0; i < indicator_imgs.length; i++)
			{
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.advertising_disselect);
			}
			indicator_imgs[position]
					.setBackgroundResource(R.drawable.advertising_select);
		}
	}

	@Override
	public void callFinish(CallService.CallData data)
	{
		// Runs for every reply, whichever request it answers.
		dismissProgressDialog();
		if (ADInfoCallId == data.id)
		{
			// The ad caller is dropped once its reply arrives; the list caller is kept as a field.
			ADInfoCaller = null;
			if (data.responseCode != 200)
			{
				showNetErrorToast();
			}
			else
			{
				IndexADResponseBean retBean = new IndexADResponseBean(
						new String(data.responseBody));
				// A status other than 1 shows the server's errorMsg instead of building the ads.
				if (retBean.status != 1)
				{
					showSingleButtonMessageAlert("提示", retBean.errorMsg, "知道了");
				}
				else
				{

					initADInfoScrollView(retBean.adInfoList);

				}
			}
		}
		else if (getGiftsListcallID == data.id)
		{
			if (data.responseCode != 200)
			{
				showNetErrorToast();
				return;
			}
			WoodResponseBean retBean = new WoodResponseBean(new String(
					data.responseBody));
			JSONArray productArray = retBean.productList;
			// Cleared before parsing so the list holds only this reply's types.
			giftsTypeProductBeans.clear();
			if (retBean.status == 1)
			{
				// An entry that throws JSONException is logged and skipped, and the rest still
				// become tabs.
				for (int i = 0; i < productArray.length(); i++)
				{
					try
					{
						JSONObject obj = productArray.getJSONObject(i);
						GiftsTypeProductBean bean = new GiftsTypeProductBean(
								obj);
						giftsTypeProductBeans.add(bean);
						Log.e("-------------", obj.toString());
					} catch (JSONException e)
					{
						e.printStackTrace();
						Log.e("initWoodGridView", e.getMessage());
					}
				}
				// Tabs and pages are built only for status 1; other statuses show the server's
				// errorMsg.
				initTabViewAndPager(giftsTypeProductBeans);
			}
			else
			{
				showSingleButtonMessageAlert("提示", retBean.errorMsg, "知道了");
			}
		}
	}
}
