/*
 * Shows an order's amount and lets the user pay with WeChat Pay (the default) or Alipay, in two
 * steps. First it asks the app's service, through PPtakeCallService, for payment parameters;
 * callFinish then hands the reply to the matching SDK. A WeChat reply becomes a PayReq sent
 * through IWXAPI. An Alipay reply gives a signed order string, which PayTask.payV2 runs on a
 * worker thread, and its result returns through mHandler. The Alipay result, like the back action,
 * is reported to SDKTools.payComplete as a statecode/order_no/notify string before the activity
 * finishes. Order number, amount and current instance live in static fields.
 */
package com.prilano.pptake.alipay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;
import com.prilano.pptake.R;
import com.prilano.pptake.bean.response.AliPayResponseBean;
import com.prilano.pptake.bean.response.WxPayResponseBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity {

	/**
	 * Values mHandler's switch dispatches on; startAliPay posts SDK_PAY_FLAG with the payV2 result
	 * map.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	// 商户PID
	public static final String APPID = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 商户私钥，pkcs8格式
	public static final String RSA2_PRIVATE = "";

	/**
	 * Set in onCreate to the latest instance. print_no and print_money are static too, so a newer
	 * instance overwrites the values an older one would report.
	 */
	public static OrderPayActivity instance = null;

	private TextView txt_pay_money;
	private ImageView img_wx_check;
	private ImageView img_zfb_check;
	private Button btn_pay;
	public static String print_no = "";
	public static String print_money = "";
	/**
	 * 1 picks WeChat Pay and 0 picks Alipay; btn_pay acts on only these two values.
	 */
	private int isChecked = 1;
	DecimalFormat df;

	IWXAPI api;
	private PPtakeCallService wxPayCaller = null;
	/**
	 * The id returned by callOAService, matched in callFinish to tell which request a reply
	 * answers.
	 */
	private int wxPayCallId = 0;
	private String Appid = "";
	private String Partnerid = "";
	private String Prepayid = "";
	private String Package = "";
	private String Noncestr = "";
	private String Timestamp = "";
	private String Sign = "";
	private PPtakeCallService aliPayCaller = null;
	private int aliPayCallId = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				String returnString = "statecode={";
				// Status "9000" maps to statecode 0, and every other status, including "8000",
				// maps to statecode 1. For example, a paid order A1 gives
				// statecode={0};order_no={A1};notify={支付成功};.
				if (TextUtils.equals(resultStatus, "9000")) {
					returnString = returnString + "0};order_no={" + print_no + "};notify={支付成功};";
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					returnString = returnString + "1};order_no={" + print_no + "};notify={支付失败};";
					if (TextUtils.equals(resultStatus, "8000")) {
					} else {
					}
				}
				// 返回SDK
				SDKTools.payComplete(returnString);
				// The pay screen closes here whatever the outcome.
				finish();
				break;
			}
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					// 获取alipay_open_id，调支付时作为参数extern_token 的value
					// 传入，则支付账户为该授权账户
					Toast.makeText(OrderPayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他状态值则为授权失败
					Toast.makeText(OrderPayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_order_pay);
		instance = this;
		setTitle("订单支付");
		setBackRelativeLayoutVisibility(true);
		setRightTextRelativeLayoutVisibility(false);

		initView();
	}

	private void initView() {
		df = new DecimalFormat("0.00");
		// Both extras are read here, and a null or non-numeric money value throws in
		// Double.valueOf. For example, "12.5" is shown as "12.50", and that formatted text is what
		// later goes out as the amount.
		print_money = getIntent().getStringExtra("money");
		print_no = getIntent().getStringExtra("print_no");
		txt_pay_money = (TextView) findViewById(R.id.txt_pay_money);
		txt_pay_money.setText(df.format(Double.valueOf(print_money)));
		img_wx_check = (ImageView) findViewById(R.id.img_wx_check);
		img_wx_check.setOnClickListener(clickListener);
		img_zfb_check = (ImageView) findViewById(R.id.img_zfb_check);
		img_zfb_check.setOnClickListener(clickListener);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int clickID = v.getId();
			if (clickID == R.id.img_wx_check) {
				img_wx_check.setImageResource(R.drawable.pay_ischeck);
				img_zfb_check.setImageResource(R.drawable.pay_nocheck);
				isChecked = 1;
			} else if (clickID == R.id.img_zfb_check) {
				img_wx_check.setImageResource(R.drawable.pay_nocheck);
				img_zfb_check.setImageResource(R.drawable.pay_ischeck);
				isChecked = 0;
			} else if (clickID == R.id.btn_pay) {
				if (isChecked == 0) {
					getAliPay();
				} else if (isChecked == 1) {
					getWeixinPay();
				}
			}
		}
	};

	@Override
	public void backToParent(View view) {
		// The back action reports failure in the same string shape the Alipay result handler uses.
		String returnString = "statecode={1};order_no={" + print_no + "};notify={支付失败};";
		SDKTools.payComplete(returnString);
		finish();
	}

	private void getWeixinPay() {
		// The dialog stays up until callFinish dismisses it.
		showProgressDialog();
		wxPayCaller = new PPtakeCallService(this);
		JSONObject wxPayObject = new JSONObject();
		try {
			wxPayObject.put("body", "腾讯充值中心");
			wxPayObject.put("out_trade_no", print_no);
			wxPayObject.put("total_fee", txt_pay_money.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The returned id is kept so callFinish can recognise this reply.
		wxPayCallId = wxPayCaller.callOAService("", "GetWeixinPayReq", wxPayObject);
	}

	private void startAliPay(final String orderInfo) {
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderPayActivity.this);
				// payV2 blocks until the pay flow returns. Its result map is passed to mHandler,
				// which handles it on the main thread where the handler was created.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void getAliPay() {
		showProgressDialog();
		aliPayCaller = new PPtakeCallService(this);
		// The timestamp comes from the device clock at request time.
		SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject aliPayObject = new JSONObject();
		try {
			aliPayObject.put("subject", "支付宝充值中心");
			aliPayObject.put("out_trade_no", print_no);
			aliPayObject.put("total_amount", txt_pay_money.getText().toString());
			Date nowtime = new Date();
			aliPayObject.put("timestamp", myLogSdf.format(nowtime));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aliPayCallId = aliPayCaller.callOAService("", "GetAliPayReq", aliPayObject);
	}

	@Override
	public void callFinish(CallService.CallData callData) {
		// Dismissed first for every reply, including replies that match neither pending call.
		dismissProgressDialog();
		// Routes by call id. A non-200 response shows the service's error, a parsed status of 1
		// goes on to the SDK step, and any other status shows the body's errorMsg.
		if (wxPayCallId == callData.id) {
			wxPayCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				WxPayResponseBean wxPay = new WxPayResponseBean(new String(callData.responseBody));
				Log.e(TAG, wxPay.status + " : " + wxPay.wxInfo.toString());
				if (wxPay.status == 1) {
					getWxPayResponseData(wxPay.wxInfo);
				} else {
					toast(wxPay.errorMsg);
				}
			}
		} else if (aliPayCallId == callData.id) {
			aliPayCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				AliPayResponseBean aliPay = new AliPayResponseBean(new String(callData.responseBody));
				Log.e(TAG, aliPay.status + " : " + aliPay.aliInfo.toString());
				if (aliPay.status == 1) {
					startAliPay(aliPay.signedOrderInfo);
				} else {
					toast(aliPay.errorMsg);
				}
			}
		}
		// The base class still gets every reply after the routing above.
		super.callFinish(callData);
	}

	private void getWxPayResponseData(JSONObject object) {
		try {
			api = WXAPIFactory.createWXAPI(this, null);
			JSONObject jsonObject = new JSONObject(object.toString());// 使用json
			PayReq req = new PayReq();
			// Each field must exist under exactly these keys. A missing one throws JSONException,
			// which shows a failure toast and sends nothing.
			req.appId = jsonObject.getString("Appid");
			req.partnerId = jsonObject.getString("Partnerid");
			req.prepayId = jsonObject.getString("Prepayid");
			req.packageValue = jsonObject.getString("Package");
			req.nonceStr = jsonObject.getString("Noncestr");
			req.timeStamp = jsonObject.getString("Timestamp");
			req.sign = jsonObject.getString("Sign");
			// The app is registered with IWXAPI before sendReq is called.
			api.registerApp("YOUR_WX_APP_ID");
			api.sendReq(req);
		} catch (JSONException e) {
			toast("支付失败");
		}

	}

	// 获取指定位数的随机字符串(大写字母和数字)
	public String getRandomString(int length) {
		// Draws each of the length characters from these 36 with Random.nextInt. A length of 0 or
		// less gives an empty string; a length of 4 gives a string such as "K7Q2".
		String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

}
