/*
 * Shows the rows passed by SlgjActivity in the "list" extra as a ListView, binding each map's xh,
 * sj and ms values to three text views of listview_slgj. xh is the 1-based row number that
 * SlgjService adds; sj and ms come from lower-cased element names in the service reply.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SlgjDetailActivity extends Activity {
	private LinearLayout back;
	private TextView title;
	private ListView gjListView;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private CommAdapter adapter;

	private void init() {
		title = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_return);
		gjListView = (ListView) this.findViewById(R.id.result);
		data = (ArrayList<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("list");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slgj_detail);
		init();
		title.setText("受理轨迹详细");
		adapter = new CommAdapter(this,data,
				R.layout.listview_slgj, new String[]{"xh","sj","ms"}, new int[]{
						R.id.textView1, R.id.textView2,R.id.textView3});
		gjListView.setAdapter(adapter);
		gjListView.setDivider(null);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SlgjDetailActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the slgj_detail menu resource; returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.slgj_detail, menu);
		return true;
	}
}
