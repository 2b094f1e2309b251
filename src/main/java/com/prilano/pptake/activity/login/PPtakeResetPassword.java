/*
 * Lets a user set a new password for the account whose name arrives in the launching intent under
 * "UserName". Both password fields feed one TextWatcher that enables the confirm button only when
 * neither field is empty. A tap on confirm checks that the two entries match, then sends a
 * ResetPwdReq with the MD5 form of the new password. callFinish matches the reply by call id and,
 * on status 1, returns to the login screen.
 */
package com.prilano.pptake.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.StringUtils;
import com.prilano.pptake.R;
import com.prilano.pptake.bean.response.RegisterResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PPtakeResetPassword extends BaseActivity implements
		View.OnClickListener, CallService.CallServiceListener {

	private String userName;

	private PPtakeCallService resetPwdCallService = null;

	private int resetPasswordCallId = 0;

	private EditText mResetPwd;
	private EditText mResetAgainPwd;
	private TextView mResetPwdSee;
	private TextView mResetAgainPwdSee;
	private Button mResetSureBtn;

	/**
	 * Kept from onCreate so callFinish can build the Intent for the login screen.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_pptake_reset_password);
		context = this;
		setTitle("密码重置");
		initView();
	}

	@Override
	public void backToParent(View v) {
		finish();
	}

	private void initView() {
		// getExtras returns null when the intent carries no extras, so the caller must always
		// supply them, with a "UserName" entry.
		userName = this.getIntent().getExtras()
				.getString("UserName");
		mResetPwd = (EditText) findViewById(R.id.activity_reset_pwd);
		mResetPwd.addTextChangedListener(textWatcher);
		mResetAgainPwd = (EditText) findViewById(R.id.activity_reset_again_pwd);
		mResetAgainPwd.addTextChangedListener(textWatcher);
		mResetPwdSee = (TextView) findViewById(R.id.activity_reset_pwd_see);
		mResetAgainPwdSee = (TextView) findViewById(R.id.activity_reset_again_pwd_see);
		mResetSureBtn = (Button) findViewById(R.id.activity_reset_sure_btn);
		mResetSureBtn.setOnClickListener(this);
		mResetPwdSee.setOnClickListener(this);
		mResetAgainPwdSee.setOnClickListener(this);
		setBackRelativeLayoutVisibility(true);
		setBackButtonResource(R.drawable.close_all);
		setRightTextRelativeLayoutVisibility(false);
		// Runs once at start so the confirm button begins disabled while both fields are empty.
		checkResetPwdClickable();
		setBackRelativeLayoutVisibility(true);
	}

	/**
	 * Only emptiness is checked here; length is not, so a one-character entry in each field
	 * already enables the button.
	 */
	private void checkResetPwdClickable() {
		if (mResetPwd.getText().toString().length() != 0
				&& mResetAgainPwd.getText().toString().length() != 0) {
			mResetSureBtn
					.setBackgroundResource(R.drawable.login_btn_enable);
			mResetSureBtn.setTextColor(getResources().getColor(R.color.white));
			mResetSureBtn.setClickable(true);
		} else {
			mResetSureBtn
					.setBackgroundResource(R.drawable.login_btn_unable);
			mResetSureBtn.setTextColor(getResources().getColor(R.color.text_bbbbbd));
			mResetSureBtn.setClickable(false);
		}
	}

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
			checkResetPwdClickable();
		}
	};

	@Override
	public void onClick(View v) {
		int resetPasswordBtn = v.getId();
		// The button is clickable only when both fields are non-empty, so this handler needs only
		// to check that the two entries are equal.
		if (resetPasswordBtn == R.id.activity_reset_sure_btn) {
			if (!mResetPwd.getText().toString()
					.equals(mResetAgainPwd.getText().toString())) {
				toast("两次密码输入不一致");
			} else {
				resetPassword();
			}
		} else if (resetPasswordBtn == R.id.activity_reset_pwd_see) {
			isSeePasswordUtil(mResetPwdSee, mResetPwd);
		} else if (resetPasswordBtn == R.id.activity_reset_again_pwd_see) {
			isSeePasswordUtil(mResetAgainPwdSee, mResetAgainPwd);
		}
	}

	/**
	 * The selected state of the toggle view records visibility: a tap on a hidden field shows the
	 * text and selects the view, and the next tap hides it again; the cursor is then moved to the
	 * end because changing the input type resets it.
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
		passwordEdt.setSelection(passwordEdt.getText().toString().length());
	}

	/**
	 * Sends the stored user name with the hashed new password and keeps the returned id for
	 * callFinish.
	 */
	private void resetPassword() {
		resetPwdCallService = new PPtakeCallService(this);

		JSONObject resetPwdObject = new JSONObject();
		try {
			resetPwdObject.put("UserName", userName);
			resetPwdObject.put("NewPassword", StringUtils
					.getMd5Password(mResetPwd.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		resetPasswordCallId = resetPwdCallService.callOAService("",
				"ResetPwdReq", resetPwdObject);
	}

	@Override
	public void callFinish(CallService.CallData rstData) {
		dismissProgressDialog();
		if (resetPasswordCallId == rstData.id) {
			resetPwdCallService = null;
			if (rstData.responseCode != HttpURLConnection.HTTP_OK) {
				showNetErrorToast();
			} else {
				RegisterResponseBean registerResponseBean = new RegisterResponseBean(
						new String(rstData.responseBody));
				Log.e(TAG, registerResponseBean.status + "");
				// Only status 1 gets a response; other statuses leave the screen as it is without
				// a message.
				if (registerResponseBean.status == 1) {
					toast("密码重置成功");
					Intent intent = new Intent();
					// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing login
					// screen in the task and brings that screen forward instead of stacking a new
					// one.
					intent.setClass(context, PPtakeLoginActivity.class)
							.setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		}
	}

}
