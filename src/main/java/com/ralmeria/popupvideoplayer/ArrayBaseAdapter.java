/*
 * Holds adapter data in a public list that subclasses render; count, item lookup and ids all come
 * from that list, and every update ends with notifyDataSetChanged so attached views redraw.
 */
package com.ralmeria.popupvideoplayer;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayBaseAdapter<T> extends BaseAdapter {
	
	public List<T> items = new ArrayList<T>();
	
	public void setItems(List<T> items) {
		updateItems(items, true, false);
	}

	/**
	 * Existing [a,b] with items [c], isClear false and isAddTop true gives [c,a,b].
	 */
	public void updateItems(List<T> items, Boolean isClear, Boolean isAddTop) {
		if (isClear) {
			this.items.clear();
		}
		if (items != null) {
			if (isAddTop) {
				this.items.addAll(0,items);
			}else{
				this.items.addAll(items);
			}			
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public T getItem(int position) {
		return (position >= 0 && position < getCount()) ? items.get(position)
				: null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
