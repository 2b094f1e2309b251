/*
 * Serves a fixed list of ready-made views as pager pages. Each view is added to the container when
 * its page is needed and removed when it is paged out, and the view itself serves as the page key.
 */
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
	protected List<View> viewList;

	public WoodViewPagerAdapter(List<View> viewList)
	{
		this.viewList = viewList;
	}

	@Override
	public int getCount()
	{
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are keyed by their own view, matching what instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = viewList.get(position);
		// A view can have only one parent, so destroyItem must remove it before the pager adds it
		// again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	/** Every page is rebuilt on notifyDataSetChanged, so a page taken out of the list is dropped. */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}
}
