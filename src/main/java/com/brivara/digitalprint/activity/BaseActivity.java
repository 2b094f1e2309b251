package com.brivara.digitalprint.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.view.CustomDialog;
import com.brivara.digitalprint.view.CustomProgressDialog;

/**
 * 类描述：所有页面的基类。页面内容放在标题栏下方；标题栏的返回、左文字、右文字、右图片按钮默认隐藏，
 * 点击时调用 backToParent、leftTextBtnClick、rightTextBtnClick、rightImageBtnClick，由子类重写。
 */
public class BaseActivity extends Activity implements CallService.CallServiceListener {
    public static final String TAG = BaseActivity.class.getSimpleName();

    public static final String NET_ERROR_MSG = "网络连接失败，请检查网络";

    private TextView       titleTextView;
    private RelativeLayout backRelativeLayout;
    private Button         backButton;
    private RelativeLayout leftTextRelativeLayout;
    private Button         leftTextButton;
    private RelativeLayout rightTextRelativeLayout;
    private Button         rightTextButton;
    private RelativeLayout rightImageRelativeLayout;
    private Button         rightImageButton;
    private FrameLayout    contentFrameLayout;

    private CustomProgressDialog progressDialog = null;

    /**
     * 设置页面内容：标题栏 + 指定的布局
     */
    public void setView(int layoutResID) {
        setContentView(R.layout.activity_base);

        titleTextView = (TextView) findViewById(R.id.textView_activityBase_title);
        backRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_back);
        backButton = (Button) findViewById(R.id.button_activityBase_backBtn);
        leftTextRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_leftText);
        leftTextButton = (Button) findViewById(R.id.button_activityBase_leftTextBtn);
        rightTextRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_rightText);
        rightTextButton = (Button) findViewById(R.id.button_activityBase_rightTextBtn);
        rightImageRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_activityBase_rightImage);
        rightImageButton = (Button) findViewById(R.id.button_activityBase_rightImageBtn);
        contentFrameLayout = (FrameLayout) findViewById(R.id.frameLayout_activityBase_contentView);

        backRelativeLayout.setOnClickListener(navigationClickListener);
        backButton.setOnClickListener(navigationClickListener);
        leftTextRelativeLayout.setOnClickListener(navigationClickListener);
        leftTextButton.setOnClickListener(navigationClickListener);
        rightTextRelativeLayout.setOnClickListener(navigationClickListener);
        rightTextButton.setOnClickListener(navigationClickListener);
        rightImageRelativeLayout.setOnClickListener(navigationClickListener);
        rightImageButton.setOnClickListener(navigationClickListener);

        contentFrameLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentFrameLayout, true);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if (clickID == R.id.relativelayout_activityBase_back
                    || clickID == R.id.button_activityBase_backBtn) {
                backToParent(v);
            } else if (clickID == R.id.relativelayout_activityBase_leftText
                    || clickID == R.id.button_activityBase_leftTextBtn) {
                leftTextBtnClick(v);
            } else if (clickID == R.id.relativelayout_activityBase_rightText
                    || clickID == R.id.button_activityBase_rightTextBtn) {
                rightTextBtnClick(v);
            } else if (clickID == R.id.relativelayout_activityBase_rightImage
                    || clickID == R.id.button_activityBase_rightImageBtn) {
                rightImageBtnClick(v);
            }
        }
    };

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        super.setTitle(title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setBackRelativeLayoutVisibility(boolean visible) {
        setVisibility(backRelativeLayout, visible);
    }

    public void setBackButtonResource(int resID) {
        if (backButton != null) {
            backButton.setBackgroundResource(resID);
        }
    }

    public void setLeftTextRelativeLayoutVisibility(boolean visible) {
        setVisibility(leftTextRelativeLayout, visible);
    }

    public void setLeftTextBtncontent(String content) {
        if (leftTextButton != null) {
            leftTextButton.setText(content);
        }
    }

    public void setRightTextRelativeLayoutVisibility(boolean visible) {
        setVisibility(rightTextRelativeLayout, visible);
    }

    public void setRightTextContent(String content) {
        if (rightTextButton != null) {
            rightTextButton.setText(content);
        }
    }

    public void setRightImageRelativeLayoutVisibility(boolean visible) {
        setVisibility(rightImageRelativeLayout, visible);
    }

    private static void setVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 返回按钮点击，子类重写（基类不关闭页面）
     */
    public void backToParent(View view) {
    }

    /**
     * 左侧文字按钮点击，子类重写
     */
    public void leftTextBtnClick(View view) {
    }

    /**
     * 右侧文字按钮点击，子类重写
     */
    public void rightTextBtnClick(View view) {
    }

    /**
     * 右侧图片按钮点击，子类重写
     */
    public void rightImageBtnClick(View view) {
    }

    /**
     * 网络请求完成，子类重写
     */
    @Override
    public void callFinish(CallService.CallData callData) {
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showNetErrorToast() {
        toast(NET_ERROR_MSG);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 只有一个按钮的提示框，点击按钮关闭
     */
    public void showSingleButtonMessageAlert(String title, String message, String button) {
        CustomDialog.Builder alertBuilder = new CustomDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 对话框在按钮点击时已关闭
            }
        });
        alertBuilder.create().show();
    }

    /**
     * 屏幕宽度（像素）
     */
    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public int getStatusHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
