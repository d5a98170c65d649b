/*
 * Base dialog that applies the customdialog style, inflates the layout id given to its constructor
 * without a title bar, adds the window animation, and stretches to full screen when a subclass
 * sets fullScreen. It also offers initTabs, which rebuilds a tab host declared in that layout, and
 * a helper that sizes a list view to show all its rows without scrolling.
 */
package de.belrivex.uriw.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.belrivex.uriw.R;

public class CustomDialog extends Dialog {

	protected final Context c;
	protected TabHost tabHost;
	protected boolean fullScreen = false;
	private final int layout;

	public CustomDialog(Context context, int layout) {
		super(context, R.style.customdialog);
		c = context;
		this.layout = layout;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Expects the tab widget to hold TextViews with String tags, in the same order as the content
	 * frames, because the i-th button is paired with the i-th frame. Returns unchanged when the
	 * layout has no itemsTabHost.
	 */
	protected void initTabs() {
		tabHost = (TabHost) findViewById(R.id.itemsTabHost);
		if (tabHost == null) {
			return;
		}
		tabHost.setup();

		TabWidget tabWidget = tabHost.getTabWidget(); // you tab buttons here, you have to give them order in the XML
		FrameLayout tabContent = tabHost.getTabContentView();

		int size = tabWidget.getTabCount();
		TextView[] tabTb = new TextView[size];

		// extract all the buttons
		for (int i = 0; i < tabWidget.getTabCount(); i++){
			tabTb[i] = (TextView) tabWidget.getChildTabViewAt(i);
		}

		// The XML buttons are removed and every frame is hidden so that only the tabs added below
		// remain.
		tabWidget.removeAllViews(); //remove them from tabwidget
		for (int i = 0; i < tabContent.getChildCount() ; i++){
			(tabContent.getChildAt(i)).setVisibility(View.GONE); //hide all frames
		}

		for (int i = 0; i < tabTb.length ; i++) {
			final TextView d = tabTb[i];
			final View content = tabContent.getChildAt(i);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec((String) d.getTag());

			tabSpec.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return content;
				}
			});
			if(d.getBackground() == null) {
				tabSpec.setIndicator(d.getText());
			} else {
				tabSpec.setIndicator(d.getText(), d.getBackground());
			}
			tabHost.addTab(tabSpec);

			try {
				// Turns the title white; the catch skips tabs whose view has no TextView title.
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
				tv.setTextColor(Color.parseColor("#FFFFFF"));
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < tabWidget.getChildCount(); i++){
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		this.getWindow().setWindowAnimations(R.style.DialogAnimation);
		// fullScreen is read here, so a subclass must set it in its constructor, before show.
		if (fullScreen) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	/**
	 * Sums the measured height of a freshly built view for each adapter row, then adds dividers
	 * and top and bottom padding. E.g. three 40px rows, 2px dividers and 8px padding on each side
	 * give 120 + 4 + 16 = 140. With no rows, the divider term is minus one divider height. Returns
	 * false, leaving the list untouched, when there is no adapter.
	 */
	public boolean setListViewHeightBasedOnItems(ListView listView) {

	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter != null) {

	        int numberOfItems = listAdapter.getCount();

	        // Get total height of all items.
	        int totalItemsHeight = 0;
	        listView.getMeasuredWidth();
	        for (int i = 0; i < numberOfItems; i++) {
	            View view = listAdapter.getView(i, null, listView);
	            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	            totalItemsHeight += view.getMeasuredHeight();
	        }


	        // Get total height of all item dividers.
	        int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

	        // Set list height.
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
	        listView.setLayoutParams(params);
	        listView.requestLayout();

	        return true;
	    } else {
	        return false;
	    }
	}
}
