package com.prilano.pptake.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the select-image screen: one view a page, in list order; every page is rebuilt on
 * notifyDataSetChanged.
 */
public class SelectImagePagerAdapter extends PagerAdapter {

	private List<View> viewList;

	public SelectImagePagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	public void setSelcecImageViewList(List<View> viewList) {
		this.viewList = viewList;
	}

	public void updateViewPagerItem(View view, int index) {
		viewList.set(index, view);
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
