/*
 * Calls the abstract request() on scroll events while the list is near its end, but only while the
 * flag set through setFlag is true.
 */
package com.ixtanix.together.widget.listview;

import android.widget.AbsListView;

/** 
 * 
 * 类功能说明  自定义List滑动监听器
 *
 */
public abstract class AutoLoadListScrollListener implements
		AbsListView.OnScrollListener {
	private boolean flag_loadmore = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Skip empty lists and lists whose items all fit on screen.
		if (totalItemCount == 0 || totalItemCount == visibleItemCount) {
			return;
		}
		// Example: 20 items, first visible 12, 6 visible gives 18 >= 18, so request() fires, and
		// it fires again on every later scroll event in that zone while the flag stays set.
		if (flag_loadmore && firstVisibleItem + visibleItemCount >= totalItemCount -  2) {
			request();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public abstract void request();

	public void setFlag(boolean flag) {
		flag_loadmore = flag;
	}
	public boolean getFlag() {
		return flag_loadmore;
	}
}
