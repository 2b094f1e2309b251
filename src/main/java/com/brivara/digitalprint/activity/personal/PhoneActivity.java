/*
 * Shows the phone number passed in the "phoneNo" extra with its middle digits hidden, and offers
 * two actions: changing it, which opens BindPhoneActivity with a "change" bind type, or unbinding
 * it. Unbinding is confirmed through a dialog, then sent as an "UnBindPhoneNoReq" service call
 * carrying the user ID from Global.userInfo. The activity receives the result itself through
 * callFinish and matches it by the stored call id. A successful unbind shows a message whose
 * button closes the screen, while a failure shows the server's error text.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.response.CommonResponseBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends BaseActivity implements CallService.CallServiceListener{
    public static final String TAG = PhoneActivity.class.getSimpleName();

    private Button changeButton;
    private Button unBindButton;
    private TextView phoneTextView;

    /**
     * Caller for the pending unbind request; callFinish sets it back to null once its response
     * arrives.
     */
    private PPtakeCallService unBindCaller = null;
    /**
     * Id returned by callOAService; callFinish compares against it to pick out the unbind response
     * from any other call delivered to this listener.
     */
    private int        unBindCallId = 0;

    /**
     * Filled from the intent extra in onCreate; initPhoneActivity needs it non-null, since
     * building a StringBuilder from null throws.
     */
    private String     phoneNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_phone);
        setTitle("手机号码");

        Intent intent = getIntent();
        // Must be read before initPhoneActivity, which masks and displays this value.
        phoneNo = intent.getStringExtra("phoneNo");
        initPhoneActivity();
    }

    @Override
    public void backToParent(View view){
        finish();
    }

    /**
     * A single listener serves both buttons and branches on the clicked view's id.
     */
    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if (clickID == R.id.button_activityPhone_change){
                Intent intent=new Intent(PhoneActivity.this,BindPhoneActivity.class);
                intent.putExtra("BindType","change");
                startActivity(intent);
            }else if (clickID == R.id.button_activityPhone_unbind){
                showUnBindAlert();
            }
        }
    };

    private  void  initPhoneActivity(){
        setBackRelativeLayoutVisibility(true);

        changeButton = (Button) findViewById(R.id.button_activityPhone_change);
        changeButton.setOnClickListener(phoneClickListener);
        unBindButton = (Button) findViewById(R.id.button_activityPhone_unbind);
        unBindButton.setOnClickListener(phoneClickListener);
        phoneTextView = (TextView) findViewById(R.id.textView_activityPhone);
        // Mask the middle four digits of the phone number
        StringBuilder phoneBuilder = new StringBuilder(phoneNo);
        // replace clamps the end index to the length but throws if the start is past it, so the
        // number needs at least three characters; for example "12345678901" becomes "123****8901".
        phoneBuilder.replace(3, 7, "****");
        phoneTextView.setText("您的手机号码：" + phoneBuilder.toString());
    }

    private void unBindPhoneNum()
    {
        // The progress dialog shown here is dismissed at the top of callFinish.
        showProgressDialog();
        unBindCaller = new PPtakeCallService(this);
        JSONObject unBindObject = new JSONObject();
        try {
            // If building the JSON fails, the error is only printed and the request below is still
            // sent, without the user ID.
            unBindObject.put("UserID", Global.userInfo.get("UserID"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        unBindCallId = unBindCaller.callOAService("", "UnBindPhoneNoReq", unBindObject);
    }

    @Override
    public void callFinish(CallService.CallData cData) {
        // Runs for every finished call, before the id check.
        dismissProgressDialog();
        if (unBindCallId == cData.id){
            unBindCaller = null;
            // Any HTTP status other than 200 counts as a network error, and the body is not
            // parsed.
            if (cData.responseCode != 200) {
                showNetErrorToast();
                return;
            }
            CommonResponseBean response = new CommonResponseBean(new String(cData.responseBody));
            // Status 1 marks success; any other value shows the errorMsg carried in the response.
            if (response.status == 1)
            {
                showSuccessMessageAlert("解绑成功");
            } else {
                showSingleButtonMessageAlert("提示",response.errorMsg,"知道了");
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
                        // Closing the screen after a successful unbind returns to the previous
                        // one.
                        finish();
                    }
                });
        alertBuilder.create().show();
    }

    public void showUnBindAlert() {
        CustomDialog.Builder alertBuilder = new CustomDialog.Builder(this);
        alertBuilder.setTitle("提示");
        alertBuilder.setMessage("您确定要解除绑定吗？");
        alertBuilder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the "是" choice sends the unbind request.
                        unBindPhoneNum();
                    }
                });
        alertBuilder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertBuilder.create().show();
    }
}
