/*
 * Runs a login screen with four ways in: account and password, phone number plus SMS code, QQ, and
 * WeChat. Each way builds a JSON request and sends it through a new PPtakeCallService. callFinish
 * matches the reply's id against the id saved for that request, parses it, and on status 1 passes
 * the user info to getPPtakeLoginResponseData. That method stores the info and login state, calls
 * SDKTools.loginComplete and closes the screen. QQ login takes two steps through one listener,
 * with qqReqType switching from "login" to "getInfo"; for WeChat, this class only sends the
 * authorization request.
 */
package com.prilano.pptake.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.utils.StringUtils;
import com.prilano.pptake.PPtakeGlobal;
import com.prilano.pptake.R;
import com.prilano.pptake.bean.response.LoginResponseBean;
import com.prilano.pptake.bean.response.RegisterResponseBean;
import com.prilano.pptake.utils.PPtakeSharedPrefence;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing CallServiceListener is what routes every request's reply back into callFinish.
 */
public class PPtakeLoginActivity extends BaseActivity implements CallService.CallServiceListener {

	public static final String TAG = PPtakeLoginActivity.class.getSimpleName();

	/**
	 * Static, and created again on every onCreate, before any login can finish and read it.
	 */
	public static PPtakeSharedPrefence settingPreferences;
	/**
	 * Replaced before every request of all four kinds and set to null when a matching reply
	 * arrives; callFinish never reads it.
	 */
	private PPtakeCallService normalLoginCaller = null;

	/**
	 * Set in onCreate; onDestroy clears it only while it still points at this instance, so a newer
	 * screen's reference is kept.
	 */
	public static PPtakeLoginActivity instance = null;

	/**
	 * Records which path started the login: 1 is account and password, 0 is phone code, 2 is QQ.
	 * getPPtakeLoginResponseData saves remembered credentials only for 1.
	 */
	private int loginFalg;
	
	/**
	 * Passed to Tencent.createInstance each time QQLogin runs.
	 */
	private static final String APPID = "YOUR_QQ_APP_ID";
	private LinearLayout qqLoginLayout;
	private LinearLayout wxLoginLayout;
	private IWXAPI wxApi;
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * regToWx copies this scope and the state below into every SendAuth.Req.
	 */
	public static final String WX_WEIXIN_SCOPE = "snsapi_userinfo";
	public static final String WX_WEIXIN_STATE = "login_state";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	private RelativeLayout normalView;
	private Button normalRememberBtn;
	private ImageView normalRememberIM;
	private EditText normalUserNameEditText;
	private EditText normalPasswordEditText;
	private Button seePasswordBtn;
	private TextView normalLoginBtn;
	private Button normalForgetBtn;
	private Button normalExchangeBtn;
	private RelativeLayout phoneView;
	
	private Button phoneExchangeBtn;
	private TextView phoneLoginBtn;
	private EditText phoneTelephoneEditText;
	private EditText phoneCodeEditText;
	private Button getPhoneCode;
	
	private String strPoneNumber;

	/**
	 * Filled by getUserInfo from the QQ login reply, then sent as UserName by the third-party
	 * branches of loginPPtakeSystem.
	 */
	private String openID;
	private boolean mIsPhoneNum;
	
	/**
	 * Each id holds the value callOAService returned for the latest request of its kind;
	 * callFinish compares them with callData.id to choose how to parse a reply.
	 */
	private int normalLoginCallId = 0;
	private int getPhoneCodeCallId = 0;
	private int phoneCodeLoginCallId = 0;
	private int thirdLoginCallId = 0;
	
	/**
	 * False while the 90-second code countdown runs; checkPhoneLoginState keeps the get-code
	 * button unclickable until onFinish sets it back.
	 */
	private boolean isTimerFinish = true;

	/**
	 * initLoginActivity must run before the two check methods because they read the views it
	 * binds. The remember icon is set to "on" to match the remember button, which starts selected.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_pptakelogin);
		setTitle("手机动态码登录");
		initLoginActivity();
		checkNormalLoginClickable();
		checkPhoneLoginState();
		settingPreferences = new PPtakeSharedPrefence(this);
		instance = this;
		normalRememberIM.setImageResource(R.drawable.remember_key_on);
		
		// Stored credentials are Base64-encoded on save, so they are decoded before they go into
		// the fields.
		boolean isRemember = settingPreferences.isRemember();
		if (isRemember == true) {
			String username = settingPreferences.getUserName();
			String password = settingPreferences.getPassword();
			
			normalUserNameEditText.setText(StringUtils.getBase64DecodeString(username));
			normalPasswordEditText.setText(StringUtils.getBase64DecodeString(password));
		}
	}

	@Override
	public void backToParent(View view) {
		Log.e("---------", "backToParent");
		this.finish();
	}
	
	/**
	 * Handles the "注册" text that initLoginActivity shows on the right, and opens registration.
	 */
	@Override
	public void rightTextBtnClick(View view) {
		startActivity(new Intent(this, PPtakeRegisteActivity.class));
	}

	/**
	 * Every button goes through loginClickListener and every text field through textWatcher, so
	 * each rule about input lives in one place.
	 */
	private void initLoginActivity() {
		this.setBackRelativeLayoutVisibility(true);
		this.setBackButtonResource(R.drawable.close_all);
		this.setRightTextRelativeLayoutVisibility(true);
		this.setRightTextContent("注册");
		
		normalView = (RelativeLayout) findViewById(R.id.relativeLayout_activityLogin_normalView);
		normalRememberBtn = (Button) findViewById(R.id.button_activityLogin_normalView_remember);
		normalRememberBtn.setOnClickListener(loginClickListener);
		normalRememberBtn.setSelected(true);
		
		normalRememberIM = (ImageView) findViewById(R.id.imageView_activityLogin_normalView_remember);
		normalUserNameEditText = (EditText) findViewById(R.id.edittext_activityLogin_normalView_username);
		normalUserNameEditText.addTextChangedListener(textWatcher);
		
		normalPasswordEditText = (EditText) findViewById(R.id.edittext_activityLogin_normalView_password);
		normalPasswordEditText.addTextChangedListener(textWatcher);
		
		seePasswordBtn = (Button) findViewById(R.id.button_activityLogin_normalView_seePW);
		seePasswordBtn.setOnClickListener(loginClickListener);
		seePasswordBtn.setSelected(false);
	
		normalLoginBtn = (TextView) findViewById(R.id.button_activityLogin_normalView_login);
		normalLoginBtn.setOnClickListener(loginClickListener);
		normalForgetBtn = (Button) findViewById(R.id.button_activityLogin_normalView_forget);
		normalForgetBtn.setOnClickListener(loginClickListener);
		normalExchangeBtn = (Button) findViewById(R.id.button_activityLogin_normalView_exchange);
		normalExchangeBtn.setOnClickListener(loginClickListener);
		
		qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_linearlayout);
		wxLoginLayout = (LinearLayout) findViewById(R.id.wx_login_linearlayout);
		qqLoginLayout.setOnClickListener(loginClickListener);
		wxLoginLayout.setOnClickListener(loginClickListener);
		
		phoneView = (RelativeLayout) findViewById(R.id.relativeLayout_activityLogin_phoneView);
		phoneExchangeBtn = (Button) findViewById(R.id.button_activityLogin_phoneView_exchange);
		phoneExchangeBtn.setOnClickListener(loginClickListener);
		
		phoneLoginBtn = (TextView) findViewById(R.id.button_activityLogin_phoneView_login);
		phoneLoginBtn.setOnClickListener(loginClickListener);
		
		phoneTelephoneEditText = (EditText) findViewById(R.id.edittext_activityLogin_phoneView_phone);
		phoneTelephoneEditText.addTextChangedListener(textWatcher);
		
		phoneCodeEditText = (EditText) findViewById(R.id.edittext_activityLogin_phoneView_password);
		phoneCodeEditText.addTextChangedListener(textWatcher);
		
		getPhoneCode = (Button) findViewById(R.id.login_phone_get_code);
		getPhoneCode.setOnClickListener(loginClickListener);
	}

	/**
	 * Shared by all four fields. Any edit re-checks both login buttons, so their state always
	 * follows the current text of both views.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkNormalLoginClickable();
			checkPhoneLoginState();
		}
	};

	/**
	 * Enables login only when both fields are non-empty. For example, user "a" with an empty
	 * password gives the disabled drawable and grey text.
	 */
	private void checkNormalLoginClickable() {
		String userNameStr = normalUserNameEditText.getText().toString();
		String passwordStr = normalPasswordEditText.getText().toString();
		if (userNameStr.length() != 0 && passwordStr.length() != 0) {
			normalLoginBtn.setBackgroundResource(R.drawable.login_btn_enable);
			normalLoginBtn.setTextColor(getResources().getColor(R.color.white));
			normalLoginBtn.setClickable(true);
		} else {
			normalLoginBtn.setBackgroundResource(R.drawable.login_btn_unable);
			normalLoginBtn.setTextColor(getResources().getColor(R.color.text_bbbbbd));
			normalLoginBtn.setClickable(false);
		}
	}

	/**
	 * Phone login needs exactly 11 characters of phone and 6 of code; the count is characters, not
	 * digits. An 11-character phone with a 5-character code stays disabled. The get-code button's
	 * first two branches act the same, so it turns on whenever the phone has 11 characters and no
	 * countdown runs.
	 */
	private void checkPhoneLoginState() {
		String phoneNumStr = phoneTelephoneEditText.getText().toString();
		String phoneCodeStr = phoneCodeEditText.getText().toString();
		if (phoneNumStr.length() != 11 || phoneCodeStr.length() != 6) {
			phoneLoginBtn.setBackgroundResource(R.drawable.login_btn_unable);
			phoneLoginBtn.setTextColor(getResources().getColor(R.color.text_bbbbbd));
			phoneLoginBtn.setClickable(false);
		} else {
			phoneLoginBtn.setBackgroundResource(R.drawable.login_btn_enable);
			phoneLoginBtn.setTextColor(getResources().getColor(R.color.white));
			phoneLoginBtn.setClickable(true);
		}
		if (phoneTelephoneEditText.getText().toString().length() == 11 
				&& (phoneCodeEditText.getText().toString().length() == 0)
				 && isTimerFinish) {
			getPhoneCode.setBackgroundResource(R.drawable.login_btn_enable);
			getPhoneCode.setTextColor(getResources().getColor(R.color.white));
			getPhoneCode.setClickable(true);
		} else if (phoneTelephoneEditText.getText().toString().length() == 11 
				&& isTimerFinish) {
			getPhoneCode.setBackgroundResource(R.drawable.login_btn_enable);
			getPhoneCode.setTextColor(getResources().getColor(R.color.white));
			getPhoneCode.setClickable(true);
		} else {
			getPhoneCode.setBackgroundResource(R.drawable.login_btn_unable);
			getPhoneCode.setTextColor(getResources().getColor(R.color.text_bbbbbd));
			getPhoneCode.setClickable(false);
		}
	}

	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int selectID = v.getId();

			if (selectID == R.id.button_activityLogin_normalView_remember) {
				// Only the selected state matters; getPPtakeLoginResponseData reads it after a
				// successful account login.
				boolean isRemember = !normalRememberBtn.isSelected();
				if (isRemember == true) {
					normalRememberIM.setImageResource(R.drawable.remember_key_on);
				} else {
					normalRememberIM.setImageResource(R.drawable.remember_key_off);
				}
				normalRememberBtn.setSelected(isRemember);

			} else if (selectID == R.id.button_activityLogin_normalView_seePW) {
				// Shows or hides the password by swapping its input type between visible and
				// hidden password text.
				boolean isSeePassword = !seePasswordBtn.isSelected();
				if (isSeePassword == true ) {
					seePasswordBtn.setBackgroundResource(R.drawable.eye_on);
					normalPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					seePasswordBtn.setBackgroundResource(R.drawable.eye_off);
					normalPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				seePasswordBtn.setSelected(isSeePassword);
				
				// The field is focused again and the cursor moved past the last character, so
				// typing goes on at the end after the type change.
				normalPasswordEditText.setFocusable(true);
				normalPasswordEditText.requestFocus();
				normalPasswordEditText.setSelection(normalPasswordEditText.getText().toString().length());

			} else if (selectID == R.id.button_activityLogin_normalView_exchange) {
				Log.e(TAG, "normalView_exchange");
				normalView.setVisibility(View.GONE);
				phoneView.setVisibility(View.VISIBLE);
				setTitle("手机动态码登录");
				
			} else if (selectID == R.id.button_activityLogin_normalView_login) {
				// Flag 1 makes a successful reply save the remember choice and the username.
				loginFalg = 1;
				loginPPtakeSystem(loginFalg, "");
				
			} else if (selectID == R.id.button_activityLogin_phoneView_exchange) {
				Log.e(TAG, "_phoneView_exchange");
				normalView.setVisibility(View.VISIBLE);
				phoneView.setVisibility(View.GONE);
				setTitle("账号密码登录");
				
			} else if (selectID == R.id.login_phone_get_code) {
				// Checks run in order: blank after trim, then StringUtils.isMobileCorrect, then
				// trimmed length 11. Only input that passes all three starts the countdown and
				// sends the code request.
				strPoneNumber = phoneTelephoneEditText.getText().toString();
				mIsPhoneNum = StringUtils.isMobileLengthValidate(strPoneNumber);
				
					if (phoneTelephoneEditText.getText().toString().trim().equals("")) {
						toast("请输入手机号码");
					} else if(!StringUtils.isMobileCorrect(phoneTelephoneEditText.getText().toString())) {
						toast("请填写正确的手机号码");
					} else if(phoneTelephoneEditText.getText().toString().trim().length() != 11){
						toast("手机号码为11位");
					} else {
						getPhoneCode.setBackgroundResource(R.drawable.code_unable);
						// The label is set at once, so it does not wait for the timer's first
						// tick; setEnabled(false) blocks taps on its own, whatever setClickable
						// says.
						getPhoneCode.setText("已发送(90s)");
						getPhoneCode.setTextColor(getResources().getColor(R.color.text_bbbbbd));
						getPhoneCode.setEnabled(false);
						countDownTimer.start();
						loginGetPhoneCode();
					}
				
			} else if (selectID == R.id.button_activityLogin_phoneView_login)  {
				// Flag 0 means a successful phone login leaves the stored username and remember
				// setting alone.
				loginFalg = 0;
				loginPoneNumber();
				
			} else if (selectID == R.id.qq_login_linearlayout) {
				QQLogin();
				
			} else if (selectID == R.id.wx_login_linearlayout) {
				regToWx();
				
			} else if (selectID == R.id.button_activityLogin_normalView_forget) {
				startActivity(new Intent(PPtakeLoginActivity.this, PPtakeFindPassword.class));
			}
		}
	};
	
	/**
	 * Counts 90,000 ms down in 1,000 ms steps. Each tick shows the whole seconds left: 45,300 ms
	 * gives "已发送(45s)". onFinish restores the button and sets isTimerFinish, which lets the text
	 * checks enable it again.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(90 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			isTimerFinish = false;
			getPhoneCode.setText("已发送" + "(" + millisUntilFinished / 1000 + "s)");
		}

		@Override
		public void onFinish() {
			isTimerFinish = true;
			getPhoneCode.setBackgroundResource(R.drawable.login_btn_enable);
			getPhoneCode.setText("获取验证码");
			getPhoneCode.setTextColor(getResources().getColor(R.color.white));
			getPhoneCode.setEnabled(true);
		}
	};

	/**
	 * Sends the phone number with Type "3" as SendCheckCodeReq. No progress dialog is shown here,
	 * though callFinish still dismisses one when the reply comes.
	 */
	private void loginGetPhoneCode() {
		normalLoginCaller = new PPtakeCallService(this);
		// 发送请求验证码数据
		JSONObject phoneCodeObject = new JSONObject();
		try {
			phoneCodeObject.put("Mobile", phoneTelephoneEditText.getText().toString());
			phoneCodeObject.put("Type", "3");
		} catch (JSONException ee) {
			ee.printStackTrace();
		}
		getPhoneCodeCallId = normalLoginCaller.callOAService("", "SendCheckCodeReq", phoneCodeObject);
	}

	/**
	 * The progress dialog stays up until callFinish gets any reply.
	 */
	private void loginPoneNumber() {
		
		showProgressDialog();
		normalLoginCaller = new PPtakeCallService(this);
		// 验证码登录数据
		JSONObject phoneLoginObject = new JSONObject();
		try {
			phoneLoginObject.put("Mobile", phoneTelephoneEditText.getText().toString());
			phoneLoginObject.put("CheckCode", phoneCodeEditText.getText().toString());
			phoneLoginObject.put("LoginType", "and_pptake");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		phoneCodeLoginCallId = normalLoginCaller.callOAService("", "PhoneNoLoginReq", phoneLoginObject);
	}

	/**
	 * The flag chooses the payload. Account login sends the MD5 of the typed password. QQ (2) and
	 * WeChat (3) send openID as UserName with StringUtils.getMd5Password applied to an empty
	 * string; the WeChat branch leaves out RealName. Only flag 1 saves its id in
	 * normalLoginCallId; every other flag uses thirdLoginCallId.
	 */
	private void loginPPtakeSystem(int flag, String realName) {
		showProgressDialog();
		normalLoginCaller = new PPtakeCallService(this);
		// 账号密码登录，QQ登录，微信登录数据
		JSONObject normalLoginObject = new JSONObject();
		if (flag == 1) {
			try {
				
				normalLoginObject.put("Password", StringUtils.getMd5Password(normalPasswordEditText.getText().toString()));
				normalLoginObject.put("UserName", normalUserNameEditText.getText().toString());
				normalLoginObject.put("LoginType", Global.SDK_FOR);
				normalLoginObject.put("RealName", realName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (flag == 2) {
			try {
				normalLoginObject.put("Password", StringUtils.getMd5Password(""));
				normalLoginObject.put("UserName", openID);
				normalLoginObject.put("LoginType", "and_qq");
				normalLoginObject.put("RealName", realName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (flag == 3) {
			try {
				normalLoginObject.put("Password", StringUtils.getMd5Password(""));
				normalLoginObject.put("UserName", openID);
				normalLoginObject.put("LoginType", "and_webchat");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("loginPPtakeSystem", "LoginType : " + normalLoginObject.optString("LoginType"));
		if(flag == 1){
			normalLoginCallId = normalLoginCaller.callOAService("", "LoginReq", normalLoginObject);
		}else{
			thirdLoginCallId = normalLoginCaller.callOAService("", "LoginReq", normalLoginObject);
		}
	}

	/**
	 * Dismisses the dialog before matching ids, so it closes for every reply. Each branch first
	 * reports a non-200 HTTP code with callData.errorMsg, then parses the body, where status 1
	 * means success.
	 */
	@Override
	public void callFinish(CallService.CallData callData) {
		dismissProgressDialog();
		if (normalLoginCallId == callData.id) {
			normalLoginCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				LoginResponseBean login = new LoginResponseBean(new String(callData.responseBody));
				Log.e(TAG, login.status + " : " + login.userInfo.toString());
				int status = login.status;

				if (status == 1) { // 登录成功
					getPPtakeLoginResponseData(login.userInfo);
				} else { // 登录失败
					toast(login.errorMsg);
				}
			}
		} else if (getPhoneCodeCallId == callData.id) {
			normalLoginCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				// A code-request reply is parsed as a RegisterResponseBean and only a failing
				// status is shown. The countdown keeps running either way.
				RegisterResponseBean registerResponseBean = new RegisterResponseBean(new String(callData.responseBody));
				Log.e(TAG, registerResponseBean.status + "");
				int status = registerResponseBean.status;
				if (status != 1) {
					toast(registerResponseBean.errorMsg);
				}
			}
		} else if (phoneCodeLoginCallId == callData.id) {
			normalLoginCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				LoginResponseBean login = new LoginResponseBean(new String(callData.responseBody));
				Log.e(TAG, login.status + " : " + login.userInfo.toString());
				int status = login.status;

				if (status == 1) { // 登录成功
					getPPtakeLoginResponseData(login.userInfo);
				} else { // 登录失败
					toast(login.errorMsg);
				}
			}
		} else if (thirdLoginCallId == callData.id) {
			normalLoginCaller = null;
			if (callData.responseCode != 200) {
				toast(callData.errorMsg);
			} else {
				LoginResponseBean login = new LoginResponseBean(new String(callData.responseBody));
				Log.e(TAG, login.status + " : " + login.userInfo.toString());
				int status = login.status;

				if (status == 1) { // 登录成功
					getPPtakeLoginResponseData(login.userInfo);
				} else { // 登录失败
					toast(login.errorMsg);
				}
			}
		}
	}
	
	/**
	 * 注册QQ第三方登录相关参数
	 */
	private void QQLogin() {
		// Makes a new Tencent instance on each tap and resets qqReqType so that qqListener handles
		// the next onComplete as a login result. A session that is still valid is logged out
		// first, so login always starts fresh.
		PPtakeGlobal.mTencent = Tencent.createInstance(APPID, PPtakeLoginActivity.this);
		qqReqType = "login";
		if (!PPtakeGlobal.mTencent.isSessionValid()) {
			PPtakeGlobal.mTencent.login(this, "all", qqListener);
		} else {
			PPtakeGlobal.mTencent.logout(this);
			PPtakeGlobal.mTencent.login(this, "all", qqListener);
		}
	}

	 /** 获取微信适配 */
	 private void regToWx(){
		Log.e("wwwwwwwwwwwwwww", "regToWx");
		 // Created and registered once; later taps reuse wxApi.
		 if(wxApi == null){
			 wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
			 wxApi.registerApp(WX_APP_ID);
		 }
		 Log.e("wwwwwwwwwwwwwww", "-----------------");
		 // With WeChat not installed, a toast is shown and no request is sent.
		 if (!wxApi.isWXAppInstalled()) {
	                 Toast.makeText(this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
	         } else {
	                 // send oauth request
		 		Log.e("wwwwwwwwwwwwwww", "====================");
	                 final SendAuth.Req req = new SendAuth.Req();
	                 req.scope = WX_WEIXIN_SCOPE;
	                 req.state = WX_WEIXIN_STATE;
	                 wxApi.sendReq(req);
	             }
	 }

	/**
	 * Tells qqListener which QQ call the next onComplete answers: "login" or "getInfo".
	 */
	private String qqReqType = "login";// 区分QQ调用时使用哪个接口
	/**
	 * Holds the QQ avatar address and is copied into the saved user info as UserPhoto on every
	 * login path. It stays empty unless the QQ info step ran in this instance.
	 */
	private String userPhoto = "";
	private IUiListener qqListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
			// Any QQ error closes the dialog and ends a valid session, so the next attempt starts
			// over.
			dismissProgressDialog();
			if (PPtakeGlobal.mTencent != null && PPtakeGlobal.mTencent.isSessionValid())
				PPtakeGlobal.mTencent.logout(PPtakeLoginActivity.this);			
		}

		@Override
		public void onComplete(Object response) {
			// In the "getInfo" step, only ret 0 goes on to the app login, with the QQ nickname as
			// RealName. Any other ret closes the dialog and stops there.
			if (response != null) {
				JSONObject jsonObj = (JSONObject) response;
				if (qqReqType.equals("login")) {
					getUserInfo(jsonObj);
				} else if (qqReqType.equals("getInfo")) {
					Log.e("----------------", jsonObj.toString());
					dismissProgressDialog();
					// 请求用户信息成功
					int i = jsonObj.optInt("ret");
					if(i == 0){
						userPhoto = jsonObj.optString("figureurl_qq_2");
						String nickName = jsonObj.optString("nickname");
						Log.e("--nickname--", nickName);
						loginFalg = 2;
						loginPPtakeSystem(loginFalg, nickName);
					}
				}
			}
		}

		@Override
		public void onCancel() {

		}

	};

	// 登陆成功，获取用户openid、accesstoken
	private void getUserInfo(JSONObject obj) {
		// On ret 0, stores the openid and access token in the Tencent instance and then asks for
		// the profile. qqReqType changes before that request so that the same listener sends its
		// reply down the "getInfo" branch. A missing key makes getInt or getString throw; the
		// exception is caught and the flow stops quietly.
		Log.e("getuserInfo", "ret : " + obj.optInt("ret"));
		try {
			int i = obj.getInt("ret");
			if (i == 0) {
				openID = obj.getString("openid");
				String access_token = obj.getString("access_token");
				String expires = obj.getString("expires_in");
				PPtakeGlobal.mTencent.setOpenId(openID);
				PPtakeGlobal.mTencent.setAccessToken(access_token, expires);
				showProgressDialog();
				qqReqType = "getInfo";
				UserInfo info = new UserInfo(PPtakeLoginActivity.this, PPtakeGlobal.mTencent.getQQToken());
				info.getUserInfo(qqListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the server's user info by re-parsing its text and adds UserPhoto. It saves the info
	 * and a logged-in flag, then reports it through SDKTools.loginComplete and finishes. After
	 * account login it also saves the remember choice and the Base64 username, and blanks the
	 * password. A JSONException is swallowed and leaves the screen open with no message.
	 */
	private void getPPtakeLoginResponseData(JSONObject normalLoginResponseJsonData) {
		
		JSONObject json;
		try {
			json = new JSONObject(normalLoginResponseJsonData.toString());
			json.put("UserPhoto", userPhoto);
			settingPreferences.saveUserInfo(json.toString());
			settingPreferences.saveUserLoginState(true);
			
			Log.e("getPPtakeLoginResponseData", normalRememberBtn.isSelected()+"");
			Log.e("getPPtakeLoginResponseData", loginFalg+"" + " loginFalg");
			if (loginFalg == 1) {
				settingPreferences.saveRemember(normalRememberBtn.isSelected());
				settingPreferences.saveUserName(StringUtils.getBase64EncodeString(normalUserNameEditText.getText().toString()));
				settingPreferences.savePassword("");
			}
			SDKTools.loginComplete(json.toString());
			Log.e("验证码登录成功", " : " + json.toString());
			this.finish();
		} catch (JSONException e1) {
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from touching the button after the activity is destroyed.
		countDownTimer.cancel();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 11101 reach Tencent.handleResultData with qqListener and
		// the superclass; results with any other code are dropped.
		if (requestCode == 11101) {
			Tencent.handleResultData(data, qqListener);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
