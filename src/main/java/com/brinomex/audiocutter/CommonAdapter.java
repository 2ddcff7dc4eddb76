package com.brinomex.audiocutter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items. Subclasses build the rows; setData replaces the list.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private List<T> data = new ArrayList<T>();

	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
