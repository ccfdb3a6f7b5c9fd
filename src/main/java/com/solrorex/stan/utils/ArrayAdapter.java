package com.solrorex.stan.utils;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * BaseAdapter over an ArrayList. Subclasses only supply getView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	private final ArrayList<T> mItems = new ArrayList<>();

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(Collection<? extends T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}
}
