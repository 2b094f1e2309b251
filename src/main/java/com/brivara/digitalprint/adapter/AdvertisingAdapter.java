/*
 * Pages through prepared ad views and, at construction, starts one image load per page. Each
 * bitmap goes into its own page's image view when it arrives.
 */
package com.brivara.digitalprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.AdvertisementBean;
import com.brivara.digitalprint.model.NativeImageLoader;

import java.util.List;

/**
 * 类描述：广告轮播适配器。每个View的tag为其AdvertisementBean，图片显示在imageView_adapterAdvertising中
 */
public class AdvertisingAdapter extends WoodViewPagerAdapter
{
	/** isNetworkImage: true 图片地址为网络地址，false 为本地文件路径 */
	public AdvertisingAdapter(List<View> viewList, Context context, boolean isNetworkImage)
	{
		super(viewList);
		for (View view : viewList)
		{
			// Every view must carry an AdvertisementBean tag; a missing or different tag makes
			// this line throw.
			String url = ((AdvertisementBean) view.getTag()).getAdImage();
			final ImageView imageView = (ImageView) view.findViewById(R.id.imageView_adapterAdvertising);
			NativeImageLoader.NativeImageCallBack callBack = new NativeImageLoader.NativeImageCallBack()
			{
				@Override
				public void onImageLoader(Bitmap bitmap, String path)
				{
					// A failed load (null bitmap) leaves whatever the image view already showed.
					if (bitmap != null)
					{
						imageView.setImageBitmap(bitmap);
					}
				}
			};
			// Local paths go through the thumbnail loader, which samples the file down toward
			// about 200 px on its shorter side.
			if (isNetworkImage)
			{
				NativeImageLoader.getInstance().loadNetworkImage(url, callBack);
			}
			else
			{
				NativeImageLoader.getInstance().loadNativeThumbImage(url, callBack);
			}
		}
	}
}
