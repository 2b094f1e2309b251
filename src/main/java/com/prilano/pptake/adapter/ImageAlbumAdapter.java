/*
 * Fills a ListView with photo albums. Each row shows the album's folder name, its image count in
 * parentheses and a thumbnail of its top image, which NativeImageLoader loads asynchronously. Rows
 * are recycled through a ViewHolder kept in the row's tag. Each thumbnail ImageView is tagged with
 * its image path, so the load callback can find the row still showing that path and set the bitmap
 * only there.
 */
package com.prilano.pptake.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivara.digitalprint.model.NativeImageLoader;
import com.prilano.pptake.R;
import com.prilano.pptake.bean.ImageAlbumBean;

import java.util.List;

public class ImageAlbumAdapter extends BaseAdapter {
	/**
	 * Kept so the thumbnail callback can search the list for the ImageView tagged with a loaded
	 * path.
	 */
	private ListView listView = null;
	private List<ImageAlbumBean> albumList = null;
	
	protected LayoutInflater mInflater = null;

	public ImageAlbumAdapter(Context context, ListView listView, List<ImageAlbumBean> list) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.albumList = list;
	}

	/**
	 * Swaps the backing list but does not call notifyDataSetChanged itself.
	 */
	public void setImageBeans(List<ImageAlbumBean> imageBeans) {
		this.albumList = imageBeans;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem is not
		// reached for it.
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageAlbumBean mImageBean = (ImageAlbumBean) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_imagealbum, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.showGroupPhotoMsg(mImageBean);
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
		public ImageView mNextPageView;

		public ImageAlbumBean group;

		private ViewHolder(View view) {
			mImageView = (ImageView) view.findViewById(R.id.imageView_adapterImageAlbum_content);
			mTextViewTitle = (TextView) view.findViewById(R.id.textView_adapterImageAlbum_title);
			mTextViewCounts = (TextView) view.findViewById(R.id.textView_adapterImageAlbum_count);
			mNextPageView = (ImageView) view.findViewById(R.id.imageView_adapterImageAlbum_next);
		}
		
		public void showGroupPhotoMsg(ImageAlbumBean imageBean) {
			this.group = imageBean;
			mTextViewTitle.setText(imageBean.getFolderName());
			// For example, an album of 12 images is shown as "(12)".
			mTextViewCounts.setText("(" + imageBean.getImageCounts() + ")");
			String path = imageBean.getTopImagePath();
			// The callback matches on this path tag. If the row is recycled for another album
			// before loading ends, its tag changes, findViewWithTag misses it and the bitmap is
			// dropped.
			mImageView.setTag(path);
			NativeImageLoader.getInstance().loadNativeThumbImage(path,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) listView.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
		}
	}
}
