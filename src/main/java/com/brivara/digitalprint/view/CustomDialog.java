/*
 * Builds a themed dialog from a fixed layout. The Builder collects the title, the message and up
 * to two buttons with their listeners, and create() inflates the layout, fills in the text and
 * wires or hides each button. Setters chain in any order, and only create() reads the collected
 * values, so values set after create() never reach that dialog.
 */
package com.brivara.digitalprint.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivara.digitalprint.R;

/**
 * 类描述：自定义提示对话框（标题、内容、最多两个按钮）
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every field starts null; a null title or message shows as empty text, and a null button text
     * hides that button.
     */
    public static class Builder {
        private Context context;
        private String  title;
        private String  message;
        private String  positiveButtonText;
        private String  negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            // 以临时父布局解析，保留布局文件中的宽高
            View layout = LayoutInflater.from(context).inflate(R.layout.customdialog_layout, new FrameLayout(context), false);
            // Passing the inflated layout's own params keeps the sizes declared in the layout file
            // instead of the dialog's defaults.
            dialog.setContentView(layout, layout.getLayoutParams());
            ((TextView) layout.findViewById(R.id.textView_CustomDialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.textView_CustomDialog_message)).setText(message);
            // The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener
            // can serve both buttons by checking which.
            setupButton(dialog, (Button) layout.findViewById(R.id.button_CustomDialog_positive),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setupButton(dialog, (Button) layout.findViewById(R.id.button_CustomDialog_negative),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /** A button without text is hidden; a tap closes the dialog, then calls the listener. */
        private void setupButton(final CustomDialog dialog, Button button, String text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows it, with no text.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the listener runs while the dialog is already
                    // closing; a null listener leaves the button only closing the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
