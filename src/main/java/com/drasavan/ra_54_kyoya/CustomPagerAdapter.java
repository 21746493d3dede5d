/*
 * ViewPager adapter over RelativeLayout pages built beforehand. instantiateItem attaches the
 * stored view and returns it as the page key, isViewFromObject compares by identity, and
 * destroyItem only detaches the view.
 */
package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {
	private ArrayList<RelativeLayout> mList = new ArrayList<RelativeLayout>();

	public CustomPagerAdapter(Context context) {
	}

	/**
	 * Pages added after the adapter is set need notifyDataSetChanged before the pager shows them.
	 */
	public void add(RelativeLayout v) {
		mList.add(v);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout rLayout = mList.get(position);
		container.addView(rLayout);
		return rLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// ビューを削除
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (RelativeLayout) object;
	}

}
