package com.brivara.digitalprint.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.response.CommonResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the signed-in user: a check code is sent to the number first, then the
 * number is bound with that code. BindType "change" replaces the number already bound.
 */
public class BindPhoneActivity extends BaseActivity implements CallService.CallServiceListener {
    public static final String TAG = BindPhoneActivity.class.getSimpleName();

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button getCodeButton;
    private Button sureButton;

    private PPtakeCallService getCodeCaller = null;
    private int getCodeCallId = -1;
    private PPtakeCallService bindCaller = null;
    private int bindCallId = -1;

    private String bindType = "";
    private String bindPhoneNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_bindphone);

        Intent intent = getIntent();
        bindType = intent.getStringExtra("BindType");
        if (bindType == null) {
            bindType = "";
        }
        setTitle("change".equals(bindType) ? "更换手机" : "绑定手机");
        initBindPhoneActivity();
    }

    private void initBindPhoneActivity() {
        setBackRelativeLayoutVisibility(true);

        phoneEditText = (EditText) findViewById(R.id.editText_activityBindPhone_phone);
        codeEditText = (EditText) findViewById(R.id.editText_activityBindPhone_code);
        getCodeButton = (Button) findViewById(R.id.button_activityBindPhone_getCode);
        getCodeButton.setOnClickListener(bindClickListener);
        sureButton = (Button) findViewById(R.id.button_activityBindPhone_sure);
        sureButton.setOnClickListener(bindClickListener);
    }

    @Override
    public void backToParent(View view) {
        finish();
    }

    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if (clickID == R.id.button_activityBindPhone_getCode) {
                getCheckCode();
            } else if (clickID == R.id.button_activityBindPhone_sure) {
                bindPhoneNo();
            }
        }
    };

    private void getCheckCode() {
        String phone = phoneEditText.getText().toString().trim();
        if (!StringUtils.isMobileCorrect(phone)) {
            toast("请输入正确的手机号码");
            return;
        }
        showProgressDialog();
        getCodeCaller = new PPtakeCallService(this);
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("Mobile", phone);
            // Type "4" asks for a code to bind a phone number.
            reqBody.put("Type", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getCodeCallId = getCodeCaller.callOAService("", "SendCheckCodeReq", reqBody);
    }

    private void bindPhoneNo() {
        String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (!StringUtils.isMobileCorrect(phone)) {
            toast("请输入正确的手机号码");
            return;
        }
        if (code.length() == 0) {
            toast("请输入验证码");
            return;
        }
        bindPhoneNo = phone;
        showProgressDialog();
        bindCaller = new PPtakeCallService(this);
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("UserID", Global.userInfo.get("UserID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            reqBody.put("Mobile", phone);
            reqBody.put("CheckCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bindCallId = bindCaller.callOAService("", "BindPhoneNoReq", reqBody);
    }

    @Override
    public void callFinish(CallService.CallData cData) {
        dismissProgressDialog();
        if (getCodeCallId == cData.id) {
            getCodeCaller = null;
            if (cData.responseCode != 200) {
                showNetErrorToast();
                return;
            }
            CommonResponseBean response = new CommonResponseBean(new String(cData.responseBody));
            if (response.status == 1) {
                toast("验证码已发送");
            } else {
                showSingleButtonMessageAlert("提示", response.errorMsg, "知道了");
            }
        } else if (bindCallId == cData.id) {
            bindCaller = null;
            if (cData.responseCode != 200) {
                showNetErrorToast();
                return;
            }
            CommonResponseBean response = new CommonResponseBean(new String(cData.responseBody));
            if (response.status == 1) {
                try {
                    Global.userInfo.put("Mobile", bindPhoneNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showSuccessMessageAlert("绑定成功");
            } else {
                showSingleButtonMessageAlert("提示", response.errorMsg, "知道了");
            }
        }
    }

    public void showSuccessMessageAlert(String message) {
        CustomDialog.Builder alertBuilder = new CustomDialog.Builder(this);
        alertBuilder.setTitle("提示");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
        alertBuilder.create().show();
    }

    @Override
    protected void onDestroy() {
        if (getCodeCaller != null) {
            getCodeCaller.cancelCallService(getCodeCallId);
            getCodeCaller = null;
        }
        if (bindCaller != null) {
            bindCaller.cancelCallService(bindCallId);
            bindCaller = null;
        }
        super.onDestroy();
    }
}
