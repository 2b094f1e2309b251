/*
 * Creates a progress dialog from a fixed layout that outside taps do not close, then lets callers
 * update its notice text and its finished/total count.
 */
package com.brivara.digitalprint.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivara.digitalprint.R;

/**
 * 类描述：自定义进度对话框（转圈、提示文字、完成数/总数）
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        // The setters look up their views in this content, so a dialog made with the constructor
        // alone has nothing for them to update.
        dialog.setContentView(R.layout.customprogressdialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setCustomNotice(String notice) {
        ((TextView) findViewById(R.id.textView_CustomProgressDialog_notice)).setText(notice);
    }

    /** 显示进度 "完成数/总数" */
    public void setCustomIndex(int finishCount, int totalCount) {
        TextView indexTextView = (TextView) findViewById(R.id.textView_CustomProgressDialog_index);
        // e.g. (3, 10) shows "3/10"; each call also makes the view visible.
        indexTextView.setText(finishCount + "/" + totalCount);
        indexTextView.setVisibility(View.VISIBLE);
    }
}
