/*
 * Cycles row backgrounds through the colour strings given to setColors. The colours are applied
 * after SimpleAdapter has bound the row, and only when at least one colour is set.
 */
package com.ixsatec.hyapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows take the given background colours in turn.
 */
public class CommAdapter extends SimpleAdapter {
	private String[] colors = null;

	public CommAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setColors(String[] colors) {
		this.colors = colors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (colors != null && colors.length > 0) {
			// The index wraps, so with three colours position 5 takes colors[2]. Each entry must
			// be a string that Color.parseColor accepts, such as "#RRGGBB".
			view.setBackgroundColor(Color.parseColor(colors[position % colors.length]));
		}
		return view;
	}
}
