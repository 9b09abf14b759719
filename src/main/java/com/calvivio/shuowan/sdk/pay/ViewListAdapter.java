/*
 * Pages over a list whose items are Views: each item is added to the container when needed,
 * returned as its own key and removed again by position.
 */
package com.calvivio.shuowan.sdk.pay;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 视图列表适配器
 * 
 */
public final class ViewListAdapter extends PageAdapter {
	private List items;

	public ViewListAdapter(List items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		// A null list counts as zero pages; the other methods use the list without this check.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = (View) items.get(position);
		container.addView(view);
		return items.get(position);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View) items.get(position));
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the key.
		return view == object;
	}
}
