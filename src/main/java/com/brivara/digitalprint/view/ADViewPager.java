/*
 * A ViewPager that turns its own pages on a timer and reports taps. start() posts a runnable that
 * moves one page on, wrapping to the first, and reposts itself every 3 s until the view is
 * detached.
 */
package com.brivara.digitalprint.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 类描述：广告轮播控件。start()后每隔几秒自动翻到下一页（最后一页之后回到第一页），单击时回调当前页位置
 */
public class ADViewPager extends ViewPager
{
	private static final long TURN_INTERVAL = 3000;

	public interface OnSingleTouchListener
	{
		void onSingleTouch(int position);
	}

	private OnSingleTouchListener onSingleTouchListener;

	private final int touchSlop;
	private float downX;
	private float downY;

	private final Runnable turnRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The adapter must be set before the first turn; with one page or none nothing moves,
			// but the loop goes on. E.g. 3 pages at page 2 go to (2+1)%3 = 0.
			int count = getAdapter().getCount();
			if (count > 1)
			{
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			postDelayed(this, TURN_INTERVAL);
		}
	};

	public ADViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener)
	{
		this.onSingleTouchListener = listener;
	}

	public void start()
	{
		postDelayed(turnRunnable, TURN_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(turnRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// An up within the touch slop of the down point on both axes counts as a tap; the event
		// still reaches super, so swiping keeps working.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			downX = ev.getX();
			downY = ev.getY();
		}
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop
				&& onSingleTouchListener != null && getAdapter().getCount() > 0)
		{
			onSingleTouchListener.onSingleTouch(getCurrentItem());
		}
		return super.dispatchTouchEvent(ev);
	}
}
