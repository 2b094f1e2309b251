/*
 * Lets the user pick one coupon card or red packet for an order and returns the choice to the
 * calling screen as an activity result. onCreate reads the cart JSON, order total, type code,
 * preselected card and an optional card list from the Intent, then totals sheets per product from
 * the cart. If no cards were passed in, it fetches them from the server, and callFinish fills the
 * list when the reply arrives. couponCodeBeans is the source list: filterUsable rebuilds
 * viewCouponCodeBeans from it, usable cards first, and the adapter holds that same list, so
 * filterUsable must run before notifyDataSetChanged. Binding a typed code goes through the server
 * too, and on success the screen switches type and fetches the list again.
 */
package com.brivara.digitalprint.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.CouponCodeListAdapter;
import com.brivara.digitalprint.bean.BaseCouponBean;
import com.brivara.digitalprint.bean.ShoppingCartBean;
import com.brivara.digitalprint.bean.UserCouponCodeBean;
import com.brivara.digitalprint.bean.response.BindCouponCodeResponseBean;
import com.brivara.digitalprint.bean.response.CouponCodeListResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.PPtakeLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodeListAcitiviy extends BaseActivity implements CallService.CallServiceListener{
	
	/**
	 * Same list object the adapter receives, so it is only cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayList<UserCouponCodeBean> viewCouponCodeBeans = new ArrayList<UserCouponCodeBean>();		//要显示的优惠卡的集合
	/**
	 * Source list; it is replaced by the Intent's list or refilled by initData, then sent back in
	 * the result.
	 */
	private ArrayList<UserCouponCodeBean> couponCodeBeans = new ArrayList<UserCouponCodeBean>();			//优惠卡的集合
	private ArrayList<UserCouponCodeBean> useable_coupon = new ArrayList<UserCouponCodeBean>();				//符合使用条件的优惠卡
	private ArrayList<UserCouponCodeBean> unuseable_coupon= new ArrayList<UserCouponCodeBean>();
	
	private PPtakeCallService getUserCouponCodeListCaller;
	private int getUserCouponCodeListCallID;
	private ArrayList<ShoppingCartBean> orderCartList = new ArrayList<ShoppingCartBean>();
	/**
	 * android.util.ArrayMap only exists from API 19, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi")
	private Map<String, Integer> shoppingCartIDToNum = new ArrayMap<String, Integer>();
	/**
	 * 25 selects the coupon-card wording and rules; any other value gets the red-packet wording,
	 * and filterUsable has rules only for 25 and 32.
	 */
	private int codeType = 0;
	private CouponCodeListAdapter adapter = null;
	private RelativeLayout emptyLayout = null;
	private Button no_use ;			//不使用优惠券
	private ImageView imageView = null;
	private Button no_use_empty = null;
	private TextView empty_content ;
	private TextView bottom_sign = null ;
	private EditText content = null;
	private Button coupon_use;		//优惠卡绑定
	private Button coupon_del ;		//删除优惠卡  显示隐藏
	private ListView listView = null;
	private View hearderView;
	/**
	 * Read from the Intent's TotalPrice extra; defaults to 0, which leaves every amount-threshold
	 * card unusable unless its threshold is 0 or less.
	 */
	private double couponMoney = 0;						//满足优惠券 使用条件的 产品金额
	private UserCouponCodeBean selectCouponBean = null;
	private String title_str = "" ;
	private int bindCouponCodeCallID = -1;				//绑定优惠卡
	private PPtakeCallService bindCouponCodeCaller ;
	private View footView = null ;
	private InputMethodManager imm = null;
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button only while the code field has text.
			if (s.toString().length() == 0) {
				coupon_del.setVisibility(View.GONE);
			}else{
				coupon_del.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setView(R.layout.activity_couponcode_list);
		
		Intent intent = getIntent();
		
		String  shoppingcarListString = intent.getStringExtra("CartList");
		try {
			JSONArray cartArray = new JSONArray(shoppingcarListString);
			for (int i = 0; i < cartArray.length(); i++) {
				ShoppingCartBean bean = new ShoppingCartBean(cartArray.getJSONObject(i));
				orderCartList.add(bean);
				PPtakeLog.e("CouponCodeListAcitiviy",bean.toString());
				PPtakeLog.e("CouponCodeListAcitiviy",bean.getProductID());
				//按产品累计购买的总张数
				if (shoppingCartIDToNum.containsKey(bean.getProductID())) {
					int count = shoppingCartIDToNum.get(bean.getProductID());
					// Several cart lines may share a product, so their sheets add up: lines of 2
					// copies × 10 pages and 1 copy × 5 pages give 25 for that product.
					shoppingCartIDToNum.put(bean.getProductID(), bean.getCountAll()*bean.getTemplateInfoPagesNum() + count) ;
					PPtakeLog.e("CouponCodeListAcitiviy", "containsKey" ) ;
				}else {
					shoppingCartIDToNum.put(bean.getProductID(), bean.getCountAll()*bean.getTemplateInfoPagesNum()) ;
					PPtakeLog.e("CouponCodeListAcitiviy", "------------------" ) ;
				}
			}
		} catch (JSONException e) {
			// A missing or malformed CartList leaves the map holding only the entries parsed
			// before the error, so h0004 cards may all stay unusable.
			e.printStackTrace();
		}
		
		codeType = intent.getIntExtra("type", codeType);
		
		Log.e("codetType", "codetType : "+codeType);
		
		selectCouponBean = (UserCouponCodeBean) intent.getSerializableExtra("selectData");
		
		if (intent.getSerializableExtra("couponlist") != null) {
			couponCodeBeans = (ArrayList<UserCouponCodeBean>) intent.getSerializableExtra("couponlist");
		}
		// Seeds the unusable list with every card; filterUsable rebuilds it whenever the list is
		// non-empty.
		unuseable_coupon.addAll(couponCodeBeans);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.include_couponcode_list_empty_layout);
		
		// Cards are fetched only when none came in; the result comes back later through
		// callFinish.
		if (couponCodeBeans == null || couponCodeBeans.isEmpty()) {
			getUserCouponCodeList(codeType);
		}
		
		hearderView = getLayoutInflater().inflate(R.layout.include_couponlist_header, null) ;
		
		
		
		footView = getLayoutInflater().inflate(R.layout.include_couponlist_foot, null) ;
		
		
		
		couponMoney = intent.getDoubleExtra("TotalPrice", 0);
		
		Log.e("couponMoney", couponMoney+"+++++");
		
		setBackRelativeLayoutVisibility(true);
		no_use =  (Button) hearderView.findViewById(R.id.btn_couponcode_list_no_use);			//不使用优惠卡按钮
		no_use_empty = (Button) findViewById(R.id.btn_couponcode_list_no_use1);				//空页面不使用优惠卡
		no_use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The explicit "don't use" choice returns isuse true, while backToParent returns
				// false, so the caller can tell the two apart.
				backOrderConfirm(null, true);
			}
		});
		
		no_use_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backOrderConfirm(null, true);
			}
		});
		
		imageView = (ImageView) findViewById(R.id.iv_couponcode_list_empty_image);	//空页面图片
		
		empty_content = (TextView) findViewById(R.id.tv_couponcode_list_empty_content );	//空页面 对应的优惠卡说明
		
		bottom_sign = (TextView) findViewById(R.id.tv_couponcodelist_bottom_sign);			//说明
		
		sign = (TextView) footView.findViewById(R.id.tv_couponcodelist_sign);	
		sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		content = (EditText) findViewById(R.id.et_couponcodelist_content);	

		coupon_use = (Button) findViewById(R.id.btn_couponcodelist_use);					//使用优惠卡
		coupon_use.setBackgroundResource(Global.SDK_FOR.equals(Global.WO_YUN)?R.drawable.shape_wood_preview_btn_bg_woyun:R.drawable.shape_wood_preview_btn_bg_baidu);
		coupon_use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before the toast or progress dialog appears.
				imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				String str = content.getText().toString();
				if (TextUtils.isEmpty(str)) {
					Toast.makeText(CouponCodeListAcitiviy.this, "请填写"+title_str+"号码", Toast.LENGTH_SHORT).show();
				} else {
					bindCouponCode() ;
				}
			}
		});
		
		coupon_del = (Button) findViewById(R.id.btn_couponcodelist_del);
		coupon_del.setVisibility(View.GONE);
		coupon_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				content.setText("");
			}
		});

		// Must run before the adapter is built so the first draw shows usable cards on top.
		filterUsable();
		listView = (ListView) findViewById(R.id.lv_couponcode_list);
		
		listView.addHeaderView(hearderView);
		// With three or more cards the notice moves from the fixed bottom text into a list footer
		// so it scrolls with the cards.
		if (couponCodeBeans.size() >= 3 && listView.getFooterViewsCount() == 0) {		//卡的个数大于等于 3 时在列表底部添加说明
			bottom_sign.setVisibility(View.GONE);
			listView.addFooterView(footView);
		} else {
			bottom_sign.setVisibility(View.VISIBLE);
			listView.removeFooterView(footView);
		}
		// The empty layout only appears while couponCodeBeans is null or empty; it shows again
		// after a fetch that returns no cards.
		showEmptyLayout();
		adapter = new CouponCodeListAdapter(this, viewCouponCodeBeans);					//要显示的卡
		// The adapter gets the preselected card's number, or an empty string when none was passed
		// in.
		adapter.setCardNo(selectCouponBean==null?"":selectCouponBean.getCardNo());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The header view takes list position 0, so the header count is subtracted to
				// reach the data index.
				UserCouponCodeBean bean = viewCouponCodeBeans.get(position-listView.getHeaderViewsCount());
				// Cards that are not usable ignore taps, so only usable cards can be returned.
				if (bean.getUsable()) {
					backOrderConfirm(bean,false);
				}
				
			}
		});
		
		refreshCodeType();
		
	}
	
	//刷新界面ui
	private void refreshCodeType() {
		// Example: after binding a code whose response type is 2, codeType becomes 32 and every
		// label here switches to the red-packet text.
		title_str = codeType==25?"优惠卡":"红包" ;
		setTitle(title_str);
		no_use.setText(codeType==25?"不使用优惠卡":"不使用红包");
		no_use_empty.setText(codeType==25?"不使用优惠卡":"不使用红包");
		imageView.setImageResource(codeType==25?R.drawable.ico_couponcard_empty:R.drawable.ico_bribery_money_empty);
		empty_content.setText(codeType==25?"您还没有可以使用的优惠卡呦":"您还没有可以使用的红包呦");
		content.setHint("请输入"+title_str+"(可长按粘贴)");
		
		// Called again after each successful bind, so the same watcher is registered once per
		// call.
		content.addTextChangedListener(textWatcher);
		
		StringBuffer signBuffer = new StringBuffer();
		signBuffer.append("温馨提示:").append("\n\n").append("当您在使用")
		.append(title_str).append("购买的商品发生退货时，您的")
		.append(title_str).append("所抵扣的费用将不会退还,")
		.append("每笔订单仅限使用一个。");
		sign.setText(signBuffer.toString());
		bottom_sign.setText(signBuffer.toString());
	}

	//返回 上个界面
	private void backOrderConfirm(BaseCouponBean bean, boolean isuse) {
		Intent intent = new Intent();							//Intent  返回上个界面 
		intent.putExtra("type", codeType);
		intent.putExtra("selectData", bean);
		intent.putExtra("isuse", isuse);
		// Sends the current list back; if the caller passes it back as couponlist, the next launch
		// skips the server fetch.
		intent.putExtra("couponlist", couponCodeBeans);
		setResult(RESULT_OK, intent);
		finish();
	}                   
	
	//可以用的卡
	private void filterUsable() {

		// With no cards nothing is rebuilt, so the displayed list keeps its previous contents.
		if (!couponCodeBeans.isEmpty()) {
			viewCouponCodeBeans.clear();				//要显示的空间  清空，重新刷新
			unuseable_coupon.clear();
			unuseable_coupon.addAll(couponCodeBeans);
			useable_coupon.clear();
			for (int i = 0; i < unuseable_coupon.size(); i++) {
				// Resets every flag first so that only cards passing this round's checks end up
				// usable.
				unuseable_coupon.get(i).setUsable(false);
			}
			

			// Type 32: a card with status "1" is usable when the order total reaches its X
			// threshold, e.g. a total of 120 meets an X of 100.
			if (codeType == 32) {

				for (int i = 0; i < couponCodeBeans.size(); i++) {
					UserCouponCodeBean bean = couponCodeBeans.get(i);
					double coupon_amount = Double.valueOf(bean.getX());
					if (couponMoney >= coupon_amount
							&& "1".equals(bean.getStatus())) {
						bean.setUsable(true);
						// The contains check keeps a card from being added twice.
						if (!useable_coupon.contains(bean)) {
							useable_coupon.add(bean);
						}
					}
				}
			} else if (codeType == 25) {
				for (int i = 0; i < couponCodeBeans.size(); i++) {
					UserCouponCodeBean bean = couponCodeBeans.get(i);
					
					//按金额门槛判断
					if ("h0002".equals(bean.getCouponCode()) && "1".equals(bean.getStatus()) ) {
						double coupon_amount = Double.valueOf(bean.getX());
						if (couponMoney >= coupon_amount) {
							bean.setUsable(true);
							if (!useable_coupon.contains(bean)) {
								useable_coupon.add(bean);
							}
						}
					}
					//按指定产品的张数门槛判断
					else if ("h0004".equals(bean.getCouponCode()) && "1".equals(bean.getStatus()) ) {
						// An h0004 card needs its product in the cart and that product's summed
						// sheet count at least X; for example, 25 sheets meet an X of 20.
						if (shoppingCartIDToNum.containsKey(bean.getProductid())) {
							double productCount = Double.valueOf(shoppingCartIDToNum.get(bean.getProductid()));
							double x =Double.valueOf( bean.getX());
							if (productCount>=x) {
								bean.setUsable(true);
								if (!useable_coupon.contains(bean)) {
									useable_coupon.add(bean);
								}
							}
						}	
					}
				}
			}

			// Example: cards A, B, C with only B usable become B, A, C in the displayed list.
			unuseable_coupon.removeAll(useable_coupon);
			viewCouponCodeBeans.addAll(useable_coupon);
			viewCouponCodeBeans.addAll(unuseable_coupon);
			
		}
	}
	
	private void getUserCouponCodeList(int type)
	{
		showProgressDialog();
		
		getUserCouponCodeListCaller=new PPtakeCallService(this);
		
		
		JSONObject sendObject = new JSONObject();
		try {
			sendObject.put("UserID", Global.userInfo.get("UserID"));
			// Type 25 is sent as "1" and every other type as "2".
			sendObject.put("Type", type==25?"1":"2");
			
			Log.e("sendObject   getUserCouponCodeList", sendObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The returned ID is stored so callFinish can tell this reply apart from a bind reply.
		getUserCouponCodeListCallID=getUserCouponCodeListCaller.callOAService("",
				"GetUserCouponCodeListReq",
				sendObject);
	}
	
	//绑定优惠卡
	private  void bindCouponCode() {
		showProgressDialog();

		bindCouponCodeCaller=new PPtakeCallService(this);
		
		
		JSONObject sendObject = new JSONObject();
		try {
			sendObject.put("UserID", Global.userInfo.get("UserID"));
			// The raw field text is sent, including any spaces typed or pasted around the code.
			sendObject.put("CouponCode", content.getText().toString());
			
			Log.e("sendObject   bindCouponCode", sendObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bindCouponCodeCallID=bindCouponCodeCaller.callOAService("",
				"BindCouponCodeReq",
				sendObject);
	}
	@Override
	public void backToParent(View view) {
		// Back navigation also returns RESULT_OK with no card and isuse false, rather than
		// cancelling.
		backOrderConfirm(null, false);
	}
	
	private void initData(JSONArray jsonArray ) {
		// Clears in place and then refills; an entry that fails to parse is skipped and the rest
		// are kept.
		couponCodeBeans.clear();
		JSONObject obj ;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				obj = jsonArray.getJSONObject(i);
				
				UserCouponCodeBean bean = new UserCouponCodeBean(obj);
				couponCodeBeans.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private TextView sign;
	private void showEmptyLayout()
	{
		if(couponCodeBeans==null||couponCodeBeans.isEmpty())
		{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Runs for both request types; the stored call IDs decide which branch handles the reply.
		dismissProgressDialog();
		if(getUserCouponCodeListCallID==callData.id)
		{
			getUserCouponCodeListCaller=null;
			if(callData.responseCode!=200)
			{
				showNetErrorToast();
			}
			else
			{
				CouponCodeListResponseBean couponListBean = new CouponCodeListResponseBean(new String(callData.responseBody));
				initData(couponListBean.couponList);
				
				// The else-if means a list of three or more that already has its footer is left as
				// it is.
				if (couponCodeBeans.size() >= 3 && listView.getFooterViewsCount() == 0) {		//卡的个数大于等于 3 时在列表底部添加说明
					bottom_sign.setVisibility(View.GONE);
					listView.addFooterView(footView);
				} else if (couponCodeBeans.size() < 3) {
					bottom_sign.setVisibility(View.VISIBLE);
					listView.removeFooterView(footView);
				}
				
				filterUsable() ;
				
				showEmptyLayout();
				
				// The adapter holds viewCouponCodeBeans, which filterUsable has just rebuilt.
				adapter.notifyDataSetChanged();
			}
		}else if (bindCouponCodeCallID == callData.id) {
			bindCouponCodeCaller = null;
			if(callData.responseCode!=200)
			{
				showNetErrorToast();
			}
			else
			{
				BindCouponCodeResponseBean responseBean = new BindCouponCodeResponseBean(new String(callData.responseBody));
				// Status 1 means the bind succeeded; otherwise the server's errorMsg is shown and
				// the typed text stays.
				if (responseBean.status ==1 ) {
					Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
					
					content.setText("");
					// Response type 1 maps to 25 and type 2 to 32; any other value keeps the
					// current type.
					if (responseBean.type == 1) {
						codeType = 25;
					}else if (responseBean.type == 2) {
						codeType = 32;
					}
					
					refreshCodeType();
					// Refetches so the newly bound card appears, using the type the server just
					// reported.
					getUserCouponCodeList(codeType);
					
					
				} else {
					Toast.makeText(this, responseBean.errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}
	
}
