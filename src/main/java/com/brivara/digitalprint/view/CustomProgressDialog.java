package com.brivara.digitalprint.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivara.digitalprint.R;

/**
 * 类描述：自定义进度对话框（转圈、提示文字、完成数/总数）
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        return dialog;
    }

    /**
     * 设置提示文字
     */
    public void setCustomNotice(String notice) {
        TextView noticeTextView = (TextView) findViewById(R.id.textView_CustomProgressDialog_notice);
        if (noticeTextView != null) {
            noticeTextView.setText(notice);
            noticeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示进度 "完成数/总数"
     */
    public void setCustomIndex(int finishCount, int totalCount) {
        TextView indexTextView = (TextView) findViewById(R.id.textView_CustomProgressDialog_index);
        if (indexTextView != null) {
            indexTextView.setText(finishCount + "/" + totalCount);
            indexTextView.setVisibility(View.VISIBLE);
        }
    }
}
