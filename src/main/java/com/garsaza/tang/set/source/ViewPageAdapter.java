/*
 * Serves a fixed list of prebuilt views as ViewPager pages, and each page's key object is the view
 * itself.
 */
package com.garsaza.tang.set.source;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** The home page's ad pages. */
public class ViewPageAdapter extends PagerAdapter {
	private final ArrayList<View> views;

	public ViewPageAdapter(ArrayList<View> views) {
		// The list is held as passed, so getCount follows any later changes the caller makes to
		// it.
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A View may have only one parent, so it is detached from any container it still sits in;
		// otherwise addView would throw IllegalStateException.
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
