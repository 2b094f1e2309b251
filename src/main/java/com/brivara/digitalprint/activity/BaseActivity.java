/*
 * Gives every screen a shared title bar above its own content. setView inflates activity_base,
 * caches the title view and text buttons, wires all eight bar views to one click listener and
 * inflates the screen's layout into the content frame. Each bar tap goes to an overridable hook
 * that does nothing here, so a subclass must override backToParent for back to leave the screen.
 * Network replies arrive through callFinish, and helpers cover toasts, one reused progress dialog,
 * a one-button alert and screen sizes. setView must run before setTitle or any bar setter, because
 * those read the fields and views it sets up.
 */
package com.brivara.digitalprint.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.view.CustomDialog;
import com.brivara.digitalprint.view.CustomProgressDialog;

/**
 * 类描述：所有页面的基类。页面内容放在标题栏下方；标题栏的返回、左文字、右文字、右图片按钮默认隐藏，
 * 点击时调用 backToParent、leftTextBtnClick、rightTextBtnClick、rightImageBtnClick，由子类重写。
 */
public class BaseActivity extends Activity implements CallService.CallServiceListener {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Each of the four bar slots has a container and the button inside it. Both ids of every pair
     * are wired, so tapping either the area or the button fires the same hook.
     */
    private static final int[] NAVIGATION_IDS = {
            R.id.relativelayout_activityBase_back, R.id.button_activityBase_backBtn,
            R.id.relativelayout_activityBase_leftText, R.id.button_activityBase_leftTextBtn,
            R.id.relativelayout_activityBase_rightText, R.id.button_activityBase_rightTextBtn,
            R.id.relativelayout_activityBase_rightImage, R.id.button_activityBase_rightImageBtn};

    private TextView titleTextView;
    private Button   backButton;
    private Button   leftTextButton;
    private Button   rightTextButton;

    private CustomProgressDialog progressDialog = null;

    /**
     * 设置页面内容：标题栏 + 指定的布局
     */
    public void setView(int layoutResID) {
        // setContentView replaces any earlier content, so calling setView again rebuilds the bar
        // and drops the layout inflated before.
        setContentView(R.layout.activity_base);
        titleTextView = (TextView) findViewById(R.id.textView_activityBase_title);
        backButton = (Button) findViewById(R.id.button_activityBase_backBtn);
        leftTextButton = (Button) findViewById(R.id.button_activityBase_leftTextBtn);
        rightTextButton = (Button) findViewById(R.id.button_activityBase_rightTextBtn);
        // Without this loop no hook is ever called, since the layout itself sets no listeners.
        for (int id : NAVIGATION_IDS) {
            findViewById(id).setOnClickListener(navigationClickListener);
        }
        // Passing true adds the inflated layout straight into the content frame below the title
        // bar.
        LayoutInflater.from(this).inflate(layoutResID,
                (FrameLayout) findViewById(R.id.frameLayout_activityBase_contentView), true);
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
            } else {
                // Only the eight ids are wired, so anything not matched above is one of the two
                // right-image ids.
                rightImageBtnClick(v);
            }
        }
    };

    /**
     * Sets both the activity title and the bar text. titleTextView is null until setView runs, so
     * calling this first throws a NullPointerException.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        titleTextView.setText(title);
    }

    public void setBackRelativeLayoutVisibility(boolean visible) {
        setVisibility(R.id.relativelayout_activityBase_back, visible);
    }

    public void setBackButtonResource(int resID) {
        backButton.setBackgroundResource(resID);
    }

    public void setLeftTextRelativeLayoutVisibility(boolean visible) {
        setVisibility(R.id.relativelayout_activityBase_leftText, visible);
    }

    public void setLeftTextBtncontent(String content) {
        leftTextButton.setText(content);
    }

    public void setRightTextRelativeLayoutVisibility(boolean visible) {
        setVisibility(R.id.relativelayout_activityBase_rightText, visible);
    }

    public void setRightTextContent(String content) {
        rightTextButton.setText(content);
    }

    public void setRightImageRelativeLayoutVisibility(boolean visible) {
        setVisibility(R.id.relativelayout_activityBase_rightImage, visible);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden slot takes no room in the layout.
     */
    private void setVisibility(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 返回按钮点击，子类重写（基类不关闭页面） */
    public void backToParent(View view) {
    }

    public void leftTextBtnClick(View view) {
    }

    public void rightTextBtnClick(View view) {
    }

    public void rightImageBtnClick(View view) {
    }

    /**
     * Empty default for CallService replies; screens that start calls override it to read their
     * results.
     */
    @Override
    public void callFinish(CallService.CallData callData) {
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showNetErrorToast() {
        toast(PPtakeCallService.NET_ERROR_MSG);
    }

    public void showProgressDialog() {
        // The dialog is built on first use and then reused, so repeated calls show the same
        // instance.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** 只有一个按钮的提示框，点击按钮关闭 */
    public void showSingleButtonMessageAlert(String title, String message, String button) {
        new CustomDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).create().show();
    }

    /** 屏幕宽度（像素） */
    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（像素） */
    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** 状态栏高度（像素） */
    public int getStatusHeight() {
        // Looks the platform dimension up by name. If the name is absent, getIdentifier returns 0
        // and getDimensionPixelSize then throws Resources.NotFoundException.
        return getResources().getDimensionPixelSize(
                getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }
}
