/*
 * Generic base for page adapters that holds a list of items and a single change listener.
 * Subclasses build each page with createView. notifyChanged forwards to the listener, so
 * setListener must be called first.
 */
package com.dalnefen.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BasePagerAdapter<T> {
	
	private List<T> items;
	private OnChangedListener listener;

	public BasePagerAdapter(List<T> items) {
		this.items = items;
	}
	
	public BasePagerAdapter(T item) {
		// Wraps the single item in a one-element list that can grow.
		this.items = new ArrayList<T>(Arrays.asList(item));
	}
	
	public void setListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}
	
	public abstract View createView(ViewGroup parent, int position, T data);
	
	public void notifyChanged() {
		listener.onChanged();
	}

	public static interface OnChangedListener {
		public void onChanged();
	}
}
