package de.belrivex.uriw.list;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pager over a fixed array of page views; setViews must be called before the pager asks for a
 * count.
 */
public class ScreenSlidePagerAdapter extends PagerAdapter {
	protected View[] views;

	// Called when a page of the ViewPager is no longer needed.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Every page view must be a LinearLayout, or this cast fails.
		container.removeView((LinearLayout)object);	
	}

	@Override
	public int getCount() {
		return views.length; 
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// positions past the end reuse the last view
		View view = position  < views.length ? views[position] : views[views.length-1];
		
		if (container != null)
			container.addView(view, 0);  //add Page as child to the container (ViewPager)
		return view; 
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setViews(View[] views) {
		this.views = views;
	}
}
