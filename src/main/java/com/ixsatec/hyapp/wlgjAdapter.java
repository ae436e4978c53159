/*
 * Colours the three text views of each timeline row. CommAdapter has already set the row
 * background, and then the text turns green when the row's sfzz value is the string "1" and dark
 * grey otherwise.
 */
package com.ixsatec.hyapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The waybill timeline: the delivery row (sfzz "1") is shown in green, the others in grey.
 */
public class wlgjAdapter extends CommAdapter {

	public wlgjAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A missing sfzz, or a numeric 1 instead of the string "1", gives grey. The colour is set
		// on every call so that a recycled row does not keep its previous colour.
		int color = "1".equals(((Map<?, ?>) getItem(position)).get("sfzz")) ? Color.rgb(0, 128, 0) : Color.DKGRAY;
		((TextView) view.findViewById(R.id.textView1)).setTextColor(color);
		((TextView) view.findViewById(R.id.textView2)).setTextColor(color);
		((TextView) view.findViewById(R.id.textView3)).setTextColor(color);
		return view;
	}
}
