/*
 * Backs the image-picking GridView. Each square cell shows the file at its bean's path through
 * ImageLoader, a layer when the bean is selected and a notice icon when it is not qualified. Taps
 * on a cell's button are sorted into single or double clicks by a per-holder CountDownTimer. The
 * result goes to the constructor's handler as IMAGE_SINGLE_CLICK or IMAGE_DOUBLE_CLICK, with the
 * position the holder last showed in arg1.
 */
package com.prilano.pptake.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.prilano.pptake.R;
import com.prilano.pptake.activity.image.SelectImageActivity;
import com.prilano.pptake.bean.ImageInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
	public static final String TAG = ImageListAdapter.class.getSimpleName();

	public static final int REFRESH_COUNT = 2000000;

	private Context mContext;
	private List<ImageInfoBean> imageList = null;
	private GridView mGridView = null;
	private Handler mHandler;

	protected LayoutInflater mInflater = null;

	public int selectImageIndex = -1;

	public ImageListAdapter(Context context, GridView gridView, Handler handler, List<ImageInfoBean> list) {
		super();
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mGridView = gridView;
		this.mHandler = handler;
		this.imageList = list;
	}

	public void setImageBeans(List<ImageInfoBean> imageBeans) {
		this.imageList = imageBeans;
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_imagelist, null);
			// Cells are square, with girdViewSize for both width and height, and recycled views
			// keep these params.
			convertView.setLayoutParams(new AbsListView.LayoutParams(SelectImageActivity.girdViewSize,
					SelectImageActivity.girdViewSize));
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.showImageInfoMsg(position);
		return convertView;
	}

	public class ViewHolder {
		public ImageView contentImageView;
		public ImageView layerImageView;
		public ImageView noticeImageView;
		public Button clickImageView;

		public ImageInfoBean bean;
		public int beanIndex;

		private int clickCount = 0;// 单击次数
		private long firstClick = 0;// 第一次单击事件
		private long secondClick = 0;// 第二次单击事件
		private boolean isDoubleClick = false;// 是否双击

		/**
		 * onFinish fires 300 ms after start(), the same window the click handler allows for a
		 * second tap; onTick does nothing.
		 */
		private CountDownTimer countDownTimer = new CountDownTimer(300, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Log.e("-CountDownTimer-", "onFinish");
				// The counters reset both when the window runs out and when a double click calls
				// onFinish directly, so the next tap starts a fresh pair.
				clickCount = 0;
				firstClick = 0;
				secondClick = 0;
				Message msg = new Message();
				if (!isDoubleClick) {// 单击
					msg.what = SelectImageActivity.IMAGE_SINGLE_CLICK;
				} else {
					msg.what = SelectImageActivity.IMAGE_DOUBLE_CLICK;
				}
				msg.arg1 = beanIndex;
				mHandler.sendMessage(msg);
			}
		};

		private ViewHolder(View view) {
			this.contentImageView = (ImageView) view.findViewById(R.id.imageView_adapterImageList_content);
			// A non-null first tag, so the equals check in showImageInfoMsg has something to
			// compare on the first bind.
			this.contentImageView.setTag("1");
			this.layerImageView = (ImageView) view.findViewById(R.id.imageView_adapterImageList_layer);
			this.noticeImageView = (ImageView) view.findViewById(R.id.imageView_adapterImageList_notice);
			this.clickImageView = (Button) view.findViewById(R.id.button_adapterImageList_click);
		}

		public void showImageInfoMsg(int index) {
			this.beanIndex = index;
			bean = imageList.get(beanIndex);
			String loaclPath = bean.getImagePath();
			this.contentImageView.setTag(R.id.tag_imageeditindex, beanIndex);
			// Reloads only when the path changed. A recycled cell is cleared first so its old
			// picture doesn't show while the new one loads.
			if (!this.contentImageView.getTag().equals(loaclPath)) {
				this.contentImageView.setTag(loaclPath);
				this.contentImageView.setImageBitmap(null);
				ImageLoader.getInstance().displayImage("file:///" + loaclPath, this.contentImageView);
			}

			clickImageView.setOnClickListener(new ImageView.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("--------------------", "beanIndex : " + beanIndex);
					// Example: taps at t and t+200 ms. The first starts the timer, and the second
					// sees 200 < 300 and reports a double click. If the timer already fired, the
					// count was reset and the tap is a new first one. Later taps are ignored until
					// a reset.
					clickCount++;
					if (clickCount == 1) {// 单击
						firstClick = System.currentTimeMillis();// 记录第一次点击事件
						Log.e("-clickImageView-", "single " + firstClick);
						// 等待双击
						countDownTimer.start();
						isDoubleClick = false;
					} else if (clickCount == 2) {// 双击
						secondClick = System.currentTimeMillis();
						Log.e("-clickImageView-", "double " + secondClick);
						// 双击事件处理
						if (secondClick - firstClick < 300) {
							isDoubleClick = true;// 双击事件
							// Called directly so the double-click message goes out at once; cancel
							// then stops the pending run, which would otherwise send a second
							// message.
							countDownTimer.onFinish();
							// 重置控件
							countDownTimer.cancel();
						}
					}
				}
			});
			if (bean.isSelected()) {
				layerImageView.setVisibility(View.VISIBLE);
			} else {
				layerImageView.setVisibility(View.GONE);
			}

			if (bean.isQualified()) {
				noticeImageView.setVisibility(View.GONE);
			} else {
				noticeImageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
