/*
 * Fills one page of the gift grid, one product per cell with its name, price and network picture.
 * The views of each cell are cached in a ViewHolder kept in the cell's tag. The image view's own
 * tag holds the URL it is waiting for. Each bind resets the placeholder and starts a load, and the
 * callback draws only if that tag still matches.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.GiftsProductBean;
import com.brivara.digitalprint.model.NativeImageLoader;

import java.util.List;

/**
 * 类描述：创意礼品每一页的网格适配器，一个格子对应一个产品（图片、名称、价格）
 */
public class GiftsViewPagerGridAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<GiftsProductBean> list;

	public GiftsViewPagerGridAdapter(Context context, List<GiftsProductBean> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_wood_viewpager_grid, parent, false);
			// Views are looked up once per new cell; recycled cells reuse the holder stored in
			// their tag.
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_adapter_wood_viewpager_grid_image);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_adapter_wood_viewpager_grid_name);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.textView_adapter_wood_viewpager_grid_price);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		GiftsProductBean bean = list.get(position);
		holder.nameTextView.setText(bean.getProductName());
		holder.priceTextView.setText("¥" + bean.getPrice());

		final String url = bean.getImageUrl();
		// A recycled cell ignores a picture meant for the product it showed before.
		holder.imageView.setTag(url);
		// The placeholder goes in first, so a recycled cell does not show the previous product's
		// picture while loading.
		holder.imageView.setImageResource(R.drawable.gifts_item_null);
		NativeImageLoader.getInstance().loadNetworkImage(url, new NativeImageLoader.NativeImageCallBack()
		{
			@Override
			public void onImageLoader(Bitmap bitmap, String path)
			{
				// For example, a cell bound to product A and then to B holds tag B. When A's
				// bitmap arrives late the check fails and the cell keeps B.
				if (bitmap != null && url.equals(holder.imageView.getTag()))
				{
					holder.imageView.setImageBitmap(bitmap);
				}
			}
		});
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder
	{
		ImageView imageView;
		TextView nameTextView;
		TextView priceTextView;
	}
}
