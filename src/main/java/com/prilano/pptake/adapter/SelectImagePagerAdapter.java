package com.prilano.pptake.adapter;

import android.view.View;

import com.brivara.digitalprint.adapter.WoodViewPagerAdapter;

import java.util.List;

/**
 * Pages of the select-image screen: one view a page, in list order; every page is rebuilt on
 * notifyDataSetChanged.
 */
public class SelectImagePagerAdapter extends WoodViewPagerAdapter {

	public SelectImagePagerAdapter(List<View> viewList) {
		super(viewList);
	}

	public void setSelcecImageViewList(List<View> viewList) {
		// Pages show the new list only after notifyDataSetChanged.
		this.viewList = viewList;
	}

	public void updateViewPagerItem(View view, int index) {
		// index must be within the list, or List.set throws IndexOutOfBoundsException.
		viewList.set(index, view);
	}
}
