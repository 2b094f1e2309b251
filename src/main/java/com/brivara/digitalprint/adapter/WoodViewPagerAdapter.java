package com.brivara.digitalprint.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 类描述：以给定的View列表作为页面的ViewPager适配器
 */
public class WoodViewPagerAdapter extends PagerAdapter
{
	private List<View> viewList;

	public WoodViewPagerAdapter(List<View> viewList)
	{
		this.viewList = viewList;
	}

	@Override
	public int getCount()
	{
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = viewList.get(position);
		// A page that is created again may still sit in its old parent.
		if (view.getParent() instanceof ViewGroup)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The page is removed by object, because after a deletion the position no longer matches
		// the list.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Every page is rebuilt on notifyDataSetChanged, so a page taken out of the list is dropped.
		return POSITION_NONE;
	}
}
