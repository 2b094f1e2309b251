/*
 * Runs a countdown on a view and updates it only when the view is a TextView. Each tick shows the
 * remaining intervals, greys the text, shows the pressed background and disables clicks. Finishing
 * restores the finish text, white text, the normal background and clickability. By default it runs
 * 90 seconds in 1-second ticks. CountDownTimer does the scheduling, so start() begins the
 * countdown, and cancel() stops it without calling onFinish.
 */
package com.prilano.pptake.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.prilano.pptake.R;

@SuppressLint("ResourceAsColor")
public class TimeCountDown extends CountDownTimer {

    // 默认的时间间隔 1s
    private static final long COUNT_DOWN_INTERVAL = 1000;
    // 默认的定时 90s
    private static final long MILLIS_IN_FUTURE = 90000;
    // 默认的结束时展示的内容
    private static final String FINISH_TEXT = "重新获取";
    // 默认在定时中展示的内容
    private static final String PROGRESS_TEXT = "s";
	private Context context;
    private View mCountView;
    private String finishText;
    private String progressText;
    private long countDownInterval;
    private boolean isMobile;
    /**
     * Static, so every instance shares it, and isFinish() reports whichever timer last ticked,
     * finished or was constructed.
     */
    public static boolean isFinish;
    
    public void setIsMobile(boolean isMobile){
    	this.isMobile = isMobile;
    }
    
    public boolean isFinish(){
        return isFinish;
    }
    
    public TimeCountDown(Context context,View mCountView) {
        // this() must come first, so the context is stored only after delegating. The other
        // constructors leave it null.
        this(mCountView, MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, FINISH_TEXT, PROGRESS_TEXT);
        this.context = context;
    }

    public TimeCountDown(View mCountView, String finishText, String progressText) {
        this(mCountView, MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, finishText, progressText);
    }

    /**
     * The interval is kept because onTick divides by it to turn the remaining milliseconds into a
     * count.
     */
    public TimeCountDown(View mCountView, long millisInFuture, long countDownInterval, String finishText, String progressText) {
        super(millisInFuture, countDownInterval);
        this.mCountView = mCountView;
        this.finishText = finishText;
        this.progressText = progressText;
        this.countDownInterval = countDownInterval;
        // Each new timer resets the shared flag to true, even while another instance is still
        // counting.
        isFinish = true;
    }

    @Override
    public void onFinish() {
    	isFinish = true;
        // A view that is not a TextView gets no visual change, and only the flag updates.
        if (mCountView instanceof TextView) {
            ((TextView) mCountView).setText(finishText);
            if (isMobile) {
                mCountView.setClickable(true);
            } else {
                mCountView.setClickable(true);
            }
            mCountView.setBackgroundResource(R.drawable.login_get_msgnum);
            ((TextView) mCountView).setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    	isFinish = false;
        // With 45600 ms left and a 1000 ms interval, integer division gives 45, which is shown
        // with the progress text "s" appended.
        if (mCountView instanceof TextView) {
            // 未传入 Context 的构造方式下使用控件自身的 Context
            Context colorContext = context != null ? context : mCountView.getContext();
            ((TextView) mCountView).setText("已发送(" + millisUntilFinished / countDownInterval + progressText + ")");
            ((TextView) mCountView).setTextColor(colorContext.getResources().getColor(R.color.text_bbbbbd));
            // The view stays unclickable for the whole countdown, and only onFinish makes it
            // clickable again.
            mCountView.setClickable(false);
            mCountView.setBackgroundResource(R.drawable.login_get_msgnum_press);
        }
    }
}
