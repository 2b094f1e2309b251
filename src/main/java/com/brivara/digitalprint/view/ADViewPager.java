package com.brivara.digitalprint.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 类描述：广告轮播控件。start()后每隔几秒自动翻到下一页（最后一页之后回到第一页），单击时回调当前页位置
 */
public class ADViewPager extends ViewPager
{
	/** 自动翻页间隔（毫秒） */
	private static final long TURN_INTERVAL = 3000;

	public interface OnSingleTouchListener
	{
		void onSingleTouch(int position);
	}

	private OnSingleTouchListener onSingleTouchListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean moved = false;

	private final Runnable turnRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1)
			{
				int next = getCurrentItem() + 1;
				if (next >= adapter.getCount())
				{
					next = 0;
				}
				setCurrentItem(next, true);
			}
			if (started)
			{
				handler.postDelayed(this, TURN_INTERVAL);
			}
		}
	};

	public ADViewPager(Context context)
	{
		this(context, null);
	}

	public ADViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener)
	{
		this.onSingleTouchListener = listener;
	}

	/**
	 * 开始自动翻页
	 */
	public void start()
	{
		started = true;
		handler.removeCallbacks(turnRunnable);
		handler.postDelayed(turnRunnable, TURN_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (started)
		{
			handler.removeCallbacks(turnRunnable);
			handler.postDelayed(turnRunnable, TURN_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The timer holds this view, so it is stopped while the view is off the window.
		handler.removeCallbacks(turnRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop
					|| Math.abs(ev.getY() - downY) > touchSlop)
			{
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) > touchSlop
					|| Math.abs(ev.getY() - downY) > touchSlop)
			{
				moved = true;
			}
			if (!moved && onSingleTouchListener != null && getAdapter() != null
					&& getAdapter().getCount() > 0)
			{
				onSingleTouchListener.onSingleTouch(getCurrentItem());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			moved = true;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
