package com.prilano.pptake.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the select-image screen: one view a page, in list order.
 */
public class SelectImagePagerAdapter extends PagerAdapter {

	private List<View> viewList = new ArrayList<View>();

	public SelectImagePagerAdapter(List<View> viewList) {
		setSelcecImageViewList(viewList);
	}

	/**
	 * Takes a copy of the list, so the pages change only through this adapter; call
	 * notifyDataSetChanged afterwards.
	 */
	public void setSelcecImageViewList(List<View> viewList) {
		this.viewList = viewList == null ? new ArrayList<View>() : new ArrayList<View>(viewList);
	}

	/**
	 * Puts the view at the index (appended when the index is the page count); call
	 * notifyDataSetChanged afterwards.
	 */
	public void updateViewPagerItem(View view, int index) {
		if (index >= 0 && index < viewList.size()) {
			viewList.set(index, view);
		} else if (index == viewList.size()) {
			viewList.add(view);
		}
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
		View view = viewList.get(position);
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, so a replaced page shows at once.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
