/*
 * Shows a splash screen that, once the user has accepted the service terms and the listed runtime
 * permissions are in place, requests a welcome banner from the server, shows its first image and
 * then moves on to the SDK's main screen. Control runs from onCreate through showAgreeClauseDialog
 * or checkPermissions to getWelcomInfo, then callFinish and refreshImageView, whose image callback
 * stores the banner's link in the image view's tag and starts a four-second countdown. Normal
 * exits go through skipStartActivity (countdown end or skip button) or inHome (tapping a loaded
 * image), and both finish this activity. The countdown and the pending request are shared by these
 * paths and are cancelled in onDestroy.
 */
package com.prilano.pptake;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.view.CustomDialog;
import com.prilano.pptake.bean.response.WelcomResponseBean;
import com.prilano.pptake.utils.PPtakeSharedPrefence;
import com.prilano.pptake.utils.PPtakeTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPtakeWelcomeActivity extends BaseActivity implements CallService.CallServiceListener {
    /**
     * Message code handled by mHandler; it leads to the same exit as the countdown ending.
     */
    protected static final int SKIP_CODE = 0x01000001;

    /**
     * Countdown length in milliseconds: once the welcome image has loaded it stays up for four
     * seconds before the screen moves on.
     */
    protected static final int SKIP_TIME = 4000;
    public static final String TAG = PPtakeWelcomeActivity.class.getSimpleName();
    /**
     * Non-null only while the welcome request is pending; callFinish clears it, so onDestroy does
     * not cancel a call that has already finished.
     */
    private PPtakeCallService getWelcomCaller = null;
    /**
     * Id returned by callOAService, compared in callFinish so that only the reply to this request
     * is handled.
     */
    private int getWelcomCallId = 0;
    /**
     * Banner list from the last successful response; only its first entry is read.
     */
    private JSONArray welcomInfo = null;
    private ProgressDialog progressDialog = null;
    /**
     * Static, but reassigned on every onCreate and read by the dialog, timer and skip paths.
     */
    private static PPtakeSharedPrefence mySharedPrefence;

    /**
     * Runtime permissions checked on Android 6.0 and later; the whole array is passed to the
     * request.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET
    };
    /**
     * Rebuilt on each checkPermissions call; only its size is used, to decide whether to ask.
     */
    List<String> mPermissionList = new ArrayList<>();// 权限申请
    private final int mRequestCode = 100;// 权限请求码
    /**
     * Package name placed in the package: URI that opens this app's page in system settings.
     */
    private String mPackName = "com.prilano.pptake";
    private CustomDialog mPermissionDialog;
    private CustomDialog agreeClauseDialog;
    private Button skipBtn;
    private ImageView welcomImageView;
    private TextView tv;


    /**
     * Runs skipStartActivity when a SKIP_CODE message arrives; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SKIP_CODE:
                    skipStartActivity();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Ticks every second, but onTick does nothing, so only onFinish matters. It is started only
     * from the image-load callback, so if no image is shown the screen waits for the skip button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(SKIP_TIME, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            skipStartActivity();
        }
    };

    //当 activity 将要被创建，初始化界面及各种控件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pptakewelcome);

        PPtakeTools.getInstance().setSDKToolsClientListener();
        // The image-loader paths and the loader itself are set up before anything can request the
        // welcome image.
        PPtakeManager.getInstance().createImageLoadFilePath(this);
        PPtakeManager.getInstance().initImageLoader(this);
        //获取本地存储
        mySharedPrefence = new PPtakeSharedPrefence(this);
        skipBtn = (Button) findViewById(R.id.button_activityPPtakeWelcome);
        skipBtn.setOnClickListener(startClickListener);
        welcomImageView = (ImageView) findViewById(R.id.imageView_activityPPtakeWelcome);
        // An empty tag means no banner link is known yet; inHome relies on it to ignore taps until
        // an image has loaded.
        welcomImageView.setTag("");
        welcomImageView.setOnClickListener(startClickListener);

        // Permissions and the welcome request wait until the terms are accepted; on first launch
        // the dialog's accept button continues into checkPermissions.
        boolean isRemember = mySharedPrefence.isAgreeClause();
        if (!isRemember) {
            //未同意服务协议和隐私政策
            showAgreeClauseDialog();
        } else {
            checkPermissions();
        }
    }

    /**
     * Before Android 6.0 permissions are granted at install, so the request goes out at once. From
     * 6.0 on, if any of the three is missing, the system prompt is shown and loading continues in
     * onRequestPermissionsResult; for example, with only storage denied, mPermissionList holds one
     * entry and getWelcomInfo waits for the result.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android系统6.0及以上
            mPermissionList.clear();// 清空
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);// 若被拒绝，将权限申请加入
                }
            }

            if (mPermissionList.size() > 0) {// 有权限还未授权
                // 权限申请
                ActivityCompat.requestPermissions(this, permissions, mRequestCode);
            } else {
                getWelcomInfo();
            }
        } else {// Android系统低于6.0
            getWelcomInfo();
        }
    }

    /**
     * Shared by the skip button and the banner image; the image path only moves on once a link is
     * in the tag.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if (clickID == R.id.button_activityPPtakeWelcome) {
                // Cancelling first keeps onFinish from calling skipStartActivity a second time
                // after this screen has already moved on.
                countDownTimer.cancel();
                skipStartActivity();
            } else if (clickID == R.id.imageView_activityPPtakeWelcome) {
                inHome();
            }
        }
    };

    /**
     * Shows the blocking spinner, then posts a GetWelcomReq with a fixed user id of "0" and the
     * platform tag; the reply arrives through callFinish.
     */
    private void getWelcomInfo() {
        showProgressDialog();
        getWelcomCaller = new PPtakeCallService(this);
        JSONObject getWelcomObject = new JSONObject();
        try {
            getWelcomObject.put("UserID", "0");
            getWelcomObject.put("Pfor", "and_pptake");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getWelcomCallId = getWelcomCaller.callOAService("", "GetWelcomReq", getWelcomObject);
    }

    /**
     * Opens the banner link in ProductInfoActivity only if the image callback has stored one in
     * the tag; until then a tap does nothing.
     */
    private void inHome() {
        String url = (String) welcomImageView.getTag();
        if (!url.equals("")) {
            countDownTimer.cancel();
            Intent intent = new Intent(this, ProductInfoActivity.class);
            intent.putExtra("productTitle", "片客云印推广");
            intent.putExtra("productUrl", url);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Passes the stored user info to the SDK entry when the saved login state is true and an empty
     * string otherwise, then closes this screen so that Back does not return to it.
     */
    private void skipStartActivity() {
        boolean isLogin = mySharedPrefence.getUserLoginState();
        if (isLogin) {
            SDKTools.showPPTakeWith(this, mySharedPrefence.getUserInfo());
        } else {
            SDKTools.showPPTakeWith(this, "");
        }

        finish();
    }

    @Override
    public void callFinish(CallService.CallData callData) {
        // The spinner is dismissed for every finished call, before the id check.
        dismissProgressDialog();
        if (getWelcomCallId == callData.id) {
            // Clearing the caller tells onDestroy there is nothing left to cancel.
            getWelcomCaller = null;
            // Any HTTP code other than 200 only shows a network error; the countdown is not
            // started, so the skip button is the way on.
            if (callData.responseCode != 200) {
                showNetErrorToast();
            } else {
                WelcomResponseBean welcom = new WelcomResponseBean(new String(callData.responseBody));
                // A status of 1 means success; any other value shows the server's errorMsg in an
                // alert.
                if (welcom.status == 1) {
                    welcomInfo = welcom.welcomInfo;
                    refreshImageView();
                } else {
                    showSingleButtonMessageAlert("提示", welcom.errorMsg, "确定");
                }
            }
        }
    }

    private void refreshImageView() {
        // An empty array leaves the screen as it is; a missing welimg or welurl key is logged
        // through the catch and nothing is loaded.
        if (welcomInfo.length() != 0) {
            String welimg = null;
            try {
                welimg = welcomInfo.getJSONObject(0).getString("welimg");
                final String welurl = welcomInfo.getJSONObject(0).getString("welurl");
                Log.e("refreshImageView", welimg);
                // The callback may deliver a null bitmap or run after the view is gone, hence the
                // checks; only a real bitmap stores the link and starts the countdown.
                NativeImageLoader.getInstance().loadNetworkImage(welimg, new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        if (bitmap != null && welcomImageView != null) {
                            welcomImageView.setImageBitmap(bitmap);
                            welcomImageView.setTag(welurl);
                            countDownTimer.start();//开启计时器
                        }
                    }
                });
            } catch (JSONException e) {
                PPtakeLog.e(TAG, "refreshImageView : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A request still in flight is cancelled so its callback does not arrive after the
        // activity is destroyed, and so is the countdown, so that it opens nothing after Back.
        countDownTimer.cancel();
        if (getWelcomCaller != null) {
            getWelcomCaller.cancelCallService(getWelcomCallId);
            getWelcomCaller = null;
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void showProgressDialog() {
        // Built once and reused; it cannot be cancelled with Back, so it stays up until callFinish
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("请稍后...");
            progressDialog.setCancelable(false);
        }
        // Avoids showing it a second time if getWelcomInfo runs again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing if the spinner was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * 权限申请结果回调，有权限未授予时提示用户手动授予
     */

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean hasPermissionDismiss = false;// 有权限没有通过
        // Results for other request codes leave the flag false and so also reach getWelcomInfo; an
        // empty grantResults array likewise counts as all granted.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // One denied entry is enough to show the manual-grant dialog instead of loading.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        //如果有权限没有被允许
        if (hasPermissionDismiss) {
            showPermissionDialog();
        } else {
            //全部权限通过，可以进行下一步操作。。。
            Log.e("---------------", "--权限申请都通过了，可以将程序继续打开了-- ");
            getWelcomInfo();
        }
    }


    /**
     * 不再提示权限时的展示对话框
     */
    private void showPermissionDialog() {
        // Built once; later calls only show it again. The positive button closes the activity, and
        // the negative one opens this app's details page in system settings.
        if (mPermissionDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("已禁用权限，请手动授予");

            builder.setPositiveButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }

                    });
            builder.setNegativeButton("设置",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            //注意就是"package",不用改成自己的包名
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    });

            mPermissionDialog = builder.create();
        }
        mPermissionDialog.show();
    }

    /**
     * 同意服务协议和隐私政策　dialog
     */
    private void showAgreeClauseDialog() {
        // Built once. Declining finishes the activity; accepting saves the agreement, so later
        // launches skip this dialog, and continues into checkPermissions.
        if (agreeClauseDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("服务协议和隐私政策");
            builder.setPositiveButton("暂不使用",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }

                    });
            builder.setNegativeButton("同意",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mySharedPrefence.saveAgreeClause(true);
                            checkPermissions();
                        }
                    });
            agreeClauseDialog = builder.create();
        }
        agreeClauseDialog.show();

        // The message view is fetched after show(), and its text is set again on every call.
        TextView tv = (TextView) agreeClauseDialog.findViewById(R.id.textView_CustomDialog_message);
        SpannableString msp = new SpannableString("为了提供服务需要收集设备等信息。可在'设置'中变更个人信息并管理权限。阅读《隐私政策和服务协议》了解详情。");
        // Offsets 38 to 47, with the end excluded, cover the nine characters between the brackets
        // 《 and 》; these are coloured blue and made into a link.
        msp.setSpan(new ForegroundColorSpan(Color.BLUE), 38, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new URLSpan("https://cloud.photoprint.example/print/relief.html"), 38, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
        // LinkMovementMethod lets a tap on the URLSpan open the link; without it the span would
        // only be coloured.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
