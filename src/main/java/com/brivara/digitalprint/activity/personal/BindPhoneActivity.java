/*
 * Runs phone binding in two requests: the get-code button sends SendCheckCodeReq and the confirm
 * button sends BindPhoneNoReq. Both go through one click listener that checks the phone format
 * first. The id of each call is kept so callFinish can tell the replies apart. The number being
 * bound is held until its reply arrives, and on success it is written into Global.userInfo before
 * a dialog closes the screen. Nothing stops confirming without first asking for a code.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
public class BindPhoneActivity extends BaseActivity {
    private EditText phoneEditText;
    private EditText codeEditText;

    /**
     * Each field holds the id of the latest call of its kind. A new tap overwrites it, so a reply
     * to an earlier call of the same kind no longer matches.
     */
    private int getCodeCallId = -1;
    private int bindCallId = -1;
    /**
     * Captured at send time, so edits to the phone field while the reply is pending do not change
     * what gets stored.
     */
    private String bindPhoneNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_bindphone);
        setTitle("change".equals(getIntent().getStringExtra("BindType")) ? "更换手机" : "绑定手机");
        setBackRelativeLayoutVisibility(true);

        phoneEditText = (EditText) findViewById(R.id.editText_activityBindPhone_phone);
        codeEditText = (EditText) findViewById(R.id.editText_activityBindPhone_code);
        findViewById(R.id.button_activityBindPhone_getCode).setOnClickListener(bindClickListener);
        findViewById(R.id.button_activityBindPhone_sure).setOnClickListener(bindClickListener);
    }

    @Override
    public void backToParent(View view) {
        finish();
    }

    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = phoneEditText.getText().toString().trim();
            // Both buttons pass this check, so neither request goes out with a badly formed
            // number.
            if (!StringUtils.isMobileCorrect(phone)) {
                toast("请输入正确的手机号码");
                return;
            }
            JSONObject reqBody = new JSONObject();
            try {
                reqBody.put("Mobile", phone);
                if (v.getId() == R.id.button_activityBindPhone_getCode) {
                    // Type "4" asks for a code to bind a phone number.
                    reqBody.put("Type", "4");
                    showProgressDialog();
                    getCodeCallId = new PPtakeCallService(BindPhoneActivity.this).callOAService("", "SendCheckCodeReq", reqBody);
                } else {
                    // JSONObject.get throws when no UserID is stored. The catch below swallows it,
                    // so no progress dialog shows and nothing is sent.
                    reqBody.put("UserID", Global.userInfo.get("UserID"));
                    reqBody.put("CheckCode", codeEditText.getText().toString().trim());
                    bindPhoneNo = phone;
                    showProgressDialog();
                    bindCallId = new PPtakeCallService(BindPhoneActivity.this).callOAService("", "BindPhoneNoReq", reqBody);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void callFinish(CallService.CallData cData) {
        // Dismissed before any branch, so error replies also clear the dialog.
        dismissProgressDialog();
        // Any HTTP code other than 200 counts as a network failure, and the body is not read.
        if (cData.responseCode != 200) {
            showNetErrorToast();
            return;
        }
        CommonResponseBean response = new CommonResponseBean(new String(cData.responseBody));
        // A Status other than 1 shows ErrorMsg for either request. A successful reply whose id
        // matches neither field is ignored.
        if (response.status != 1) {
            showSingleButtonMessageAlert("提示", response.errorMsg, "知道了");
        } else if (getCodeCallId == cData.id) {
            toast("验证码已发送");
        } else if (bindCallId == cData.id) {
            try {
                // Keeps the in-memory user record in step with the number just bound.
                Global.userInfo.put("Mobile", bindPhoneNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new CustomDialog.Builder(this).setTitle("提示").setMessage("绑定成功")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The screen closes only when the user confirms the success dialog.
                            finish();
                        }
                    }).create().show();
        }
    }
}
