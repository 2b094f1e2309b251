/*
 * Runs the account sign-up screen: five input fields, a show-password toggle for each password
 * field, an agreement checkbox image and two buttons that send either a verification-code request
 * or the registration itself through PPtakeCallService. Every edit re-runs
 * checkNormalRegisteClickable, which greys out or enables both buttons from the current field
 * lengths and the countdown state. Both requests finish asynchronously in callFinish, which tells
 * the two replies apart by the call id stored when each request was sent. The code countdown
 * starts only after the server confirms the code was sent, and onDestroy cancels it.
 */
package com.prilano.pptake.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.StringUtils;
import com.prilano.pptake.R;
import com.prilano.pptake.bean.response.RegisterResponseBean;
import com.prilano.pptake.utils.TimeCountDown;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PPtakeRegisteActivity extends BaseActivity implements
		View.OnClickListener, CallService.CallServiceListener {

	/**
	 * Phone field text copied when the get-code button is tapped; registGetPhoneCode reads the
	 * field again when it builds the request.
	 */
	private String strPoneNumber;

	/**
	 * A fresh instance is created for each request and set back to null in callFinish once its
	 * reply has been matched.
	 */
	private PPtakeCallService registCaller = null;

	/**
	 * Ids returned by callOAService for the latest code request and the latest register request;
	 * callFinish compares each reply's id with these to choose a handler, so a newer request of
	 * the same kind replaces the older id.
	 */
	private int phoneRegistCallId = 0;
	private int registCallId = 0;

	private ImageView mRegistAgreeTreaty;
	private TextView mRegistAgainPasswordSee;
	private TextView mRegistPasswordSee;
	private TextView mRegistGetCodeBtn;
	private TextView mRegistTiaoKuan;
	private EditText mRegistUsername;
	private EditText mRegistPassword;
	private EditText mRegistAgainPassword;
	private EditText mRegistBindingPhone;
	private EditText mRegistPhoneCode;

	private Button mRegistBtn;

	private boolean mIsPhoneNum;
	/**
	 * Starts true in initView, is flipped by each tap on the checkbox image, and must be true
	 * before a register request is sent.
	 */
	private boolean isAgreement;

	/**
	 * Bound to the get-code button; its static isFinish flag also gates that button in
	 * checkNormalRegisteClickable.
	 */
	private TimeCountDown mTimeCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_pptake_registe);
		setTitle("用户注册");
		initRegisteTitle();
		initView();
	}

	private void initRegisteTitle() {
		setBackRelativeLayoutVisibility(true);
		setRightTextRelativeLayoutVisibility(false);
	}

	/**
	 * Each of the five EditTexts shares one TextWatcher, so a change in any of them re-evaluates
	 * both buttons.
	 */
	private void initView() {
		mRegistUsername = (EditText) findViewById(R.id.activity_regist_username);
		mRegistUsername.addTextChangedListener(textWatcher);
		mRegistPassword = (EditText) findViewById(R.id.activity_regist_password);
		mRegistPassword.addTextChangedListener(textWatcher);
		mRegistAgainPassword = (EditText) findViewById(R.id.activity_regist_again_password);
		mRegistAgainPassword.addTextChangedListener(textWatcher);
		mRegistBindingPhone = (EditText) findViewById(R.id.activity_regist_binding_phone);
		mRegistBindingPhone.addTextChangedListener(textWatcher);
		mRegistPhoneCode = (EditText) findViewById(R.id.activity_regist_phone_code);
		mRegistPhoneCode.addTextChangedListener(textWatcher);
		mRegistAgreeTreaty = (ImageView) findViewById(R.id.activity_regist_agree_treaty);
		mRegistPasswordSee = (TextView) findViewById(R.id.activity_regist_password_see);
		mRegistAgainPasswordSee = (TextView) findViewById(R.id.activity_regist_again_password_see);
		mRegistGetCodeBtn = (TextView) findViewById(R.id.activity_regist_get_code_btn);
		mRegistBtn = (Button) findViewById(R.id.activity_regist_btn);
		mRegistGetCodeBtn.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
		mRegistPasswordSee.setOnClickListener(this);
		mRegistAgainPasswordSee.setOnClickListener(this);
		mRegistAgreeTreaty.setOnClickListener(this);

		mRegistTiaoKuan = (TextView) findViewById(R.id.txt_register_tiaokuan);
		mRegistTiaoKuan.setOnClickListener(this);
		// The checkbox starts ticked, and the image is set to match, so the flag and its picture
		// agree before the first toggle.
		isAgreement = true;
		mRegistAgreeTreaty
				.setBackgroundResource(R.drawable.registe_agree_info);
		// Runs once before any typing so both buttons start disabled while the fields are empty.
		checkNormalRegisteClickable();
		mTimeCountDown = new TimeCountDown(this, mRegistGetCodeBtn);
		setBackRelativeLayoutVisibility(true);
	}

	@Override
	public void backToParent(View v) {
		finish();
	}

	/**
	 * Flips the flag first and then picks the image from the new value, keeping the image in step
	 * with isAgreement.
	 */
	private void setAgreement() {
		isAgreement = !isAgreement;
		Log.e("-setAgreement-", "------" + isAgreement);
		mRegistAgreeTreaty
				.setBackgroundResource(isAgreement ? R.drawable.registe_agree_info
						: R.drawable.registe_agree_info_nor);
	}

	@Override
	public void onClick(View v) {
		int btnView = v.getId();
		if (btnView == R.id.activity_regist_get_code_btn) {
			strPoneNumber = mRegistBindingPhone.getText().toString();
			mIsPhoneNum = StringUtils
					.isMobileLengthValidate(strPoneNumber);
			// The checks run in order: an empty trimmed field stops first, so the substring(0, 1)
			// below always has at least one character to read.
			if (mRegistBindingPhone.getText().toString().trim().equals("")) {
				toast("请输入手机号码");
			} else if (!mRegistBindingPhone.getText().toString()
					.substring(0, 1).equals("1")) {
				toast("请填写正确的手机号码");
			} else if (mRegistBindingPhone.getText().toString().trim()
					.length() != 11) {
				toast("手机号码为11位");
			} else {
				// Reaching this line means the trimmed text is 11 characters starting with '1',
				// for example "13800000000".
				registGetPhoneCode();
				// Tells the countdown whether a new round may run, based on whether the previous
				// round has finished.
				if (mTimeCountDown.isFinish() == true) {
					mRegistGetCodeBtn.setEnabled(true);
					mTimeCountDown.setIsMobile(true);
				} else {
					mTimeCountDown.setIsMobile(false);
				}

			}
		} else if (btnView == R.id.activity_regist_btn) {
			// Validation stops at the first failing rule and shows one toast: empty fields first,
			// then password length 6 to 16 (a 5-character or 17-character password is refused),
			// then matching passwords, then an 11-character phone accepted by
			// StringUtils.isMobileCorrect, and finally the agreement flag.
			if (mRegistUsername.getText().toString().equals("")) {
				toast("请输入用户名");
			} else if (mRegistPassword.getText().toString().equals("")) {
				toast("请输入密码");
			} else if (mRegistAgainPassword.getText().toString().equals("")) {
				toast("请输入确认密码");
			} else if (mRegistBindingPhone.getText().toString().equals("")) {
				toast("请输入手机号");
			} else if (mRegistPhoneCode.getText().toString().equals("")) {
				toast("请输入验证码");
			} else if (mRegistPassword.getText().toString().length() > 16
					|| mRegistPassword.getText().toString().length() < 6) {
				toast("密码长度为6-16位字符");
			} else if (!mRegistPassword.getText().toString()
					.equals(mRegistAgainPassword.getText().toString())) {
				toast("两次密码输入不一致");
			} else if (mRegistBindingPhone.getText().toString().trim()
					.length() != 11) {
				toast("手机号码为11位");
			} else if (!StringUtils
					.isMobileCorrect(mRegistBindingPhone.getText().toString())) {
				toast("请填写正确的手机号码");
			} else if (!isAgreement) {
				toast("请同意片客云印条款");
			} else {

				// Sent only when every check above has passed.
				registGetData();
			}
		} else if (btnView == R.id.activity_regist_password_see) {
			isSeePasswordUtil(mRegistPasswordSee, mRegistPassword);
		} else if (btnView == R.id.activity_regist_again_password_see) {
			isSeePasswordUtil(mRegistAgainPasswordSee, mRegistAgainPassword);
		} else if (btnView == R.id.activity_regist_agree_treaty) {
			setAgreement();
		} else if (btnView == R.id.txt_register_tiaokuan) {
			Intent intent = new Intent(this, ProductInfoActivity.class);
			intent.putExtra("productTitle", "片客云印服务条款");
			intent.putExtra("productUrl", "https://cloud.photoprint.example/print/relief.html");
			startActivity(intent);
		}
	}

	/**
	 * The register button is enabled only when username and both password fields are non-empty,
	 * the untrimmed phone text is exactly 11 characters and the code is exactly 6; for example a
	 * 5-digit code keeps it disabled.
	 */
	private void checkNormalRegisteClickable() {
		if (mRegistUsername.getText().toString().length() != 0
				&& mRegistPassword.getText().toString().length() != 0
				&& mRegistAgainPassword.getText().toString().length() != 0
				&& mRegistBindingPhone.getText().toString().length() == 11
				&& mRegistPhoneCode.getText().toString().length() == 6) {
			mRegistBtn
					.setBackgroundResource(R.drawable.login_btn_enable);
			mRegistBtn.setTextColor(getResources().getColor(R.color.white));
			mRegistBtn.setClickable(true);
		} else {
			mRegistBtn
					.setBackgroundResource(R.drawable.login_btn_unable);
			mRegistBtn.setTextColor(getResources().getColor(
					R.color.text_bbbbbd));
			mRegistBtn.setClickable(false);
		}

		// Both branches below enable the get-code button under the same outcome: an 11-character
		// phone while the static countdown flag reports finished, whatever the code field holds;
		// otherwise the button stays disabled while the countdown runs.
		if ((mRegistBindingPhone.getText().toString().length() == 11)
				&& mRegistPhoneCode.getText().toString().length() == 0
				&& TimeCountDown.isFinish == true) {
			mRegistGetCodeBtn
					.setBackgroundResource(R.drawable.login_btn_enable);
			mRegistGetCodeBtn.setTextColor(getResources()
					.getColor(R.color.white));
			mRegistGetCodeBtn.setClickable(true);
		} else if ((mRegistBindingPhone.getText().toString().length() == 11)
				&& TimeCountDown.isFinish == true) {
			mRegistGetCodeBtn
					.setBackgroundResource(R.drawable.login_btn_enable);
			mRegistGetCodeBtn.setTextColor(getResources()
					.getColor(R.color.white));
			mRegistGetCodeBtn.setClickable(true);
		} else {
			mRegistGetCodeBtn
					.setBackgroundResource(R.drawable.login_btn_unable);
			mRegistGetCodeBtn.setTextColor(getResources().getColor(
					R.color.text_bbbbbd));
			mRegistGetCodeBtn.setClickable(false);
		}
	}

	/**
	 * Only afterTextChanged does work, so both buttons are refreshed after each edit is applied to
	 * the field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e(TAG, "onTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.e(TAG, "beforeTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e(TAG, "afterTextChanged");
			checkNormalRegisteClickable();
		}
	};

	/**
	 * Uses the toggle view's selected state as the current visibility: unselected means hidden, so
	 * a tap reveals the text and marks it selected, and the next tap reverses this.
	 */
	private void isSeePasswordUtil(TextView isSeeView, EditText passwordEdt) {
		boolean canSee = !isSeeView.isSelected();
		if (canSee) {
			isSeeView.setBackgroundResource(R.drawable.eye_on);
			passwordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			isSeeView.setBackgroundResource(R.drawable.eye_off);
			passwordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		isSeeView.setSelected(canSee);
		passwordEdt.setFocusable(true);
		passwordEdt.requestFocus();
		// Changing the input type moves the cursor, so it is placed back after the last character.
		passwordEdt.setSelection(passwordEdt.getText().toString().length());
	}

	/**
	 * Sends the phone number with a request type of "2"; the returned id is kept so callFinish can
	 * recognise this reply.
	 */
	private void registGetPhoneCode() {
		registCaller = new PPtakeCallService(this);

		JSONObject phoneCodeObject = new JSONObject();
		try {
			phoneCodeObject.put("Mobile", mRegistBindingPhone.getText()
					.toString());
			phoneCodeObject.put("Type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		phoneRegistCallId = registCaller.callOAService("",
				"SendCheckCodeReq", phoneCodeObject);
	}

	/**
	 * Shows the progress dialog before sending; callFinish dismisses it when any reply arrives.
	 */
	private void registGetData() {
		showProgressDialog();
		registCaller = new PPtakeCallService(this);
		JSONObject registeObject = new JSONObject();
		try {
			registeObject.put("Mobile", mRegistBindingPhone.getText()
					.toString());
			registeObject.put("UserName", mRegistUsername.getText()
					.toString());
			// The password is sent as the result of StringUtils.getMd5Password, never as the typed
			// text.
			registeObject.put("Password", StringUtils
					.getMd5Password(mRegistPassword.getText().toString()));
			registeObject.put("CheckCode", mRegistPhoneCode.getText()
					.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		registCallId = registCaller.callOAService("",
				"RegisterReq", registeObject);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep updating the button after the screen is gone.
		mTimeCountDown.cancel();
		super.onDestroy();
	}

	@Override
	public void callFinish(CallService.CallData rstData) {
		// Dismissed for every reply, including replies whose id matches neither stored call.
		dismissProgressDialog();
		if (phoneRegistCallId == rstData.id) {
			registCaller = null;
			if (rstData.responseCode != HttpURLConnection.HTTP_OK) {
				showNetErrorToast();
			} else {
				RegisterResponseBean registerResponseBean = new RegisterResponseBean(
						new String(rstData.responseBody));
				Log.e(TAG, registerResponseBean.status + "");
				// A status other than 1 shows no message, and the countdown starts only when the
				// send succeeded.
				if (registerResponseBean.status == 1) {
					showSingleButtonMessageAlert("提示",
							"验证码发送成功，请注意查收", "确定");
					mTimeCountDown.start();
				}

			}
		} else if (registCallId == rstData.id) {
			registCaller = null;
			if (rstData.responseCode != HttpURLConnection.HTTP_OK) {
				showNetErrorToast();
			} else {
				RegisterResponseBean registrResponseBean = new RegisterResponseBean(
						new String(rstData.responseBody));
				Log.e(TAG, registrResponseBean.status + "");
				// Status 1 closes the screen; 2, 3 and 0 each show their own message and leave the
				// form open for correction; any other status shows nothing.
				if (registrResponseBean.status == 1) {
					toast("注册成功");
					finish();
					dismissProgressDialog();
				} else if (registrResponseBean.status == 2) {
					toast("账号名已注册");
					dismissProgressDialog();
				} else if (registrResponseBean.status == 3) {
					toast("手机号已注册");
					dismissProgressDialog();
				} else if (registrResponseBean.status == 0) {
					toast("验证码已失效");
					dismissProgressDialog();
				}

			}
		}
	}

}
