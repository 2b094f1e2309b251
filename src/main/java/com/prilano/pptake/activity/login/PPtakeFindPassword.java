/*
 * Password-recovery screen that collects a user name, an 11-digit mobile number and a 6-digit SMS
 * code. A text watcher on all three fields recomputes which of the two buttons look enabled and
 * are clickable. The get-code button validates the number and sends a "SendCheckCodeReq" call, and
 * the submit button validates every field and sends a "ForgetPwdReq" call. Both replies arrive in
 * callFinish, which tells them apart by the call ids stored when each request was sent. It starts
 * the countdown after a confirmed code send and opens the reset screen with the user name after a
 * confirmed recovery.
 */
package com.prilano.pptake.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.prilano.pptake.utils.TimeCountDown;

import org.json.JSONException;
import org.json.JSONObject;

public class PPtakeFindPassword extends BaseActivity implements View.OnClickListener, CallService.CallServiceListener {

    private EditText mFindPwdUsername;

    private EditText mFindPwdPhone;
    private EditText mFindPwdPhoneCode;
    private TextView mFindPwdGetCode;
    private Button mFindPwdBtn;

    /**
     * A fresh service is created for each request and set to null once its reply is handled.
     */
    private PPtakeCallService getCodeCallService = null;
    private PPtakeCallService findPwdSureCallService = null;
    /**
     * Ids returned by callOAService; callFinish compares each reply's id with these to route it.
     */
    private int getCodeCallId = 0;
    private int findPasswordSureCallId = 0;

    /**
     * Drives the get-code TextView; the static TimeCountDown.isFinish also gates that button in
     * checkNormalFindPwdClickable.
     */
    private TimeCountDown mTimeCountDown;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_pptake_find_password);
        setTitle("找回密码");
        initView();
    }

    private void initView() {

        mFindPwdUsername = (EditText) findViewById(R.id.activity_find_password_username);
        mFindPwdUsername.addTextChangedListener(textWatcher);

        mFindPwdPhone = (EditText) findViewById(R.id.activity_find_password_phone);
        mFindPwdPhone.addTextChangedListener(textWatcher);

        mFindPwdPhoneCode = (EditText) findViewById(R.id.activity_find_password_phone_code);
        mFindPwdPhoneCode.addTextChangedListener(textWatcher);

        mFindPwdGetCode = (TextView) findViewById(R.id.activity_find_password_phone_get_code);
        mFindPwdGetCode.setOnClickListener(this);

        mFindPwdBtn = (Button) findViewById(R.id.activity_find_password_btn);
        mFindPwdBtn.setOnClickListener(this);

        setBackRelativeLayoutVisibility(true);
        setBackButtonResource(R.drawable.close_all);
        setRightTextRelativeLayoutVisibility(false);

        // Runs after the click listeners are set, because setOnClickListener makes a view
        // clickable; this call then sets the starting state, so both buttons are disabled while
        // the fields are empty.
        checkNormalFindPwdClickable();

        // Created after the first state check, which reads only the static TimeCountDown.isFinish
        // and not this instance.
        mTimeCountDown = new TimeCountDown(this, mFindPwdGetCode);
    }

    public void backToParent(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int selectID = v.getId();
        if (selectID == R.id.activity_find_password_phone_get_code) {

            // The get-code checks run in this order, empty, then format, then exactly 11
            // characters after trimming, and each failure stops at a toast.
            if (mFindPwdPhone.getText().toString().trim().equals("")) {
                toast("请输入手机号码");
                return;
            }

            if (!StringUtils.isMobileCorrect(mFindPwdPhone.getText().toString())) {
                toast("请填写正确的手机号码");
                return;
            }

            if (mFindPwdPhone.getText().toString().trim().length() != 11) {
                toast("手机号码为11位");
                return;
            }

            // The request is sent before the countdown check; the countdown itself is started only
            // in callFinish once the server reports status 1.
            registGetPhoneCode();

            if (mTimeCountDown.isFinish()) {
                mFindPwdGetCode.setEnabled(true);
                mTimeCountDown.setIsMobile(true);
            } else {
                mTimeCountDown.setIsMobile(false);
            }
        } else if (selectID == R.id.activity_find_password_btn) {

            // These checks repeat the phone checks and add the user name and code; the exact
            // 6-character code length is enforced only through the clickable state set in
            // checkNormalFindPwdClickable.
            if (mFindPwdUsername.getText().toString().equals("")) {
                toast("请输入用户名");
                return;
            }

            if (mFindPwdPhone.getText().toString().equals("")) {
                toast("请输入手机号");
                return;
            }

            if (!StringUtils.isMobileCorrect(mFindPwdPhone.getText().toString())) {
                toast("请填写正确的手机号码");
                return;
            }

            if (mFindPwdPhone.getText().toString().trim().length() != 11) {
                toast("手机号码为11位");
                return;
            }

            if (mFindPwdPhoneCode.getText().toString().equals("")) {
                toast("请输入验证码");
                return;
            }

            findPwdMakeSure();

        }
    }

    /**
     * Shared by all three fields; only afterTextChanged acts, re-running the button-state check
     * after every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e(TAG, "beforeTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e(TAG, "afterTextChanged");
            checkNormalFindPwdClickable();
        }
    };

    private void checkNormalFindPwdClickable() {

        // Submit is enabled only when the name is non-empty, the phone is exactly 11 characters
        // and the code exactly 6, so a 5-character code keeps it grey and unclickable.
        if (mFindPwdUsername.getText().toString().length() != 0 && mFindPwdPhone.getText().toString().length() == 11 && mFindPwdPhoneCode.getText().toString().length() == 6) {
            mFindPwdBtn.setBackgroundResource(R.drawable.login_btn_enable);
            mFindPwdBtn.setTextColor(getResources().getColor(R.color.white));
            mFindPwdBtn.setClickable(true);
        } else {
            mFindPwdBtn.setBackgroundResource(R.drawable.login_btn_unable);
            mFindPwdBtn.setTextColor(getResources().getColor(R.color.text_bbbbbd));
            mFindPwdBtn.setClickable(false);
        }

        // Both enabling branches need an 11-character phone and a finished countdown, so get-code
        // is enabled exactly then, whatever the code field holds, and disabled otherwise.
        if (mFindPwdPhone.getText().toString().length() == 11 && mFindPwdPhoneCode.getText().toString().length() == 0 && TimeCountDown.isFinish) {
            mFindPwdGetCode.setBackgroundResource(R.drawable.login_btn_enable);
            mFindPwdGetCode.setTextColor(getResources().getColor(R.color.white));
            mFindPwdGetCode.setClickable(true);
        } else if (mFindPwdPhone.getText().toString().length() == 11 && TimeCountDown.isFinish) {
            mFindPwdGetCode.setBackgroundResource(R.drawable.login_btn_enable);
            mFindPwdGetCode.setTextColor(getResources().getColor(R.color.white));
            mFindPwdGetCode.setClickable(true);
        } else {
            mFindPwdGetCode.setBackgroundResource(R.drawable.login_btn_unable);
            mFindPwdGetCode.setTextColor(getResources().getColor(R.color.text_bbbbbd));
            mFindPwdGetCode.setClickable(false);
        }

    }

    private void registGetPhoneCode() {

        getCodeCallService = new PPtakeCallService(this);

        JSONObject phoneCodeObject = new JSONObject();
        try {
            phoneCodeObject.put("Mobile", mFindPwdPhone.getText().toString());
            phoneCodeObject.put("Type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned id is kept so callFinish can recognise this reply; no progress dialog is
        // shown for this request.
        getCodeCallId = getCodeCallService.callOAService("", "SendCheckCodeReq", phoneCodeObject);

    }

    private void findPwdMakeSure() {
        // The progress dialog shown here is dismissed at the start of callFinish, whichever reply
        // arrives.
        showProgressDialog();
        findPwdSureCallService = new PPtakeCallService(this);
        JSONObject makeSureObject = new JSONObject();
        try {
            makeSureObject.put("UserName", mFindPwdUsername.getText().toString());
            makeSureObject.put("Mobile", mFindPwdPhone.getText().toString());
            makeSureObject.put("CheckCode", mFindPwdPhoneCode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findPasswordSureCallId = findPwdSureCallService.callOAService("", "ForgetPwdReq", makeSureObject);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown before the activity is torn down.
        mTimeCountDown.cancel();
        super.onDestroy();
    }

    public void callFinish(CallService.CallData callData) {
        // Dismissed for every reply, including the code request, which never showed it.
        dismissProgressDialog();

        if (getCodeCallId == callData.id) {
            getCodeCallService = null;

            // Any HTTP status other than 200 gets the generic network error toast, and the body is
            // not parsed.
            if (callData.responseCode != 200) {
                showNetErrorToast();
            } else {
                // The body is read through RegisterResponseBean, whose status decides success and
                // whose errorMsg is shown on failure.
                RegisterResponseBean registerResponseBean = new RegisterResponseBean(new String(callData.responseBody));
                Log.e(TAG, registerResponseBean.status + "");

                // A status other than 1 on the code request shows the server's message, and the
                // countdown is not started.
                if (registerResponseBean.status == 1) {
                    showSingleButtonMessageAlert("提示", "验证码发送成功，请注意查收","确定");
                    mTimeCountDown.start();
                } else {
                    showSingleButtonMessageAlert("提示", registerResponseBean.errorMsg,"确定");
                }
            }
        } else if (findPasswordSureCallId == callData.id) {
            findPwdSureCallService = null;
            if (callData.responseCode != 200) {
                showNetErrorToast();
            } else {
                RegisterResponseBean registerResponseBean = new RegisterResponseBean(new String(callData.responseBody));
                Log.e(TAG, registerResponseBean.status + "");
                Log.e(TAG, registerResponseBean.toString());
                if (registerResponseBean.status == 1) {
                    // The reset screen receives the user name under "UserName"; this screen is not
                    // finished here, so it stays beneath the reset screen.
                    if (!TextUtils.isEmpty(mFindPwdUsername.getText().toString())) {
                        Intent intent = new Intent(this, PPtakeResetPassword.class);
                        Bundle budle = new Bundle();
                        budle.putString("UserName", mFindPwdUsername.getText().toString());
                        intent.putExtras(budle);
                        startActivity(intent);
                    }
                } else {
                    // A failed recovery shows the server's errorMsg in a one-button alert, and the
                    // fields are left as they were.
                    showSingleButtonMessageAlert("提示", registerResponseBean.errorMsg,"确定");
                }
            }
        }
    }
}
