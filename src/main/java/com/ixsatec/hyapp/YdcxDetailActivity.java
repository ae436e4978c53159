/*
 * Shows one lookup result handed over by YdcxActivity, without making any request of its own. The
 * header strings come from Intent extras and are set on TextViews. The list extra of event maps is
 * bound to listView through wlgjAdapter, with bgcz, bgsj and bgxx going to three text views in
 * each row.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class YdcxDetailActivity extends Activity {
	private LinearLayout back;
	private ScrollView scrollView;
	private TextView title;
	private TextView ydhShow, dqztShow, fz, dz, yyh;
	private ListView listView;
	private String msginfo, yyhStr, ydid, dqzt, fzStr, dzStr;
	private JSONObject obj;
	private CustomProgressDialog progressDialog;
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private wlgjAdapter adapter;
	private Handler handler;

	private void init() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);

		listView = (ListView) findViewById(R.id.listView);
		yyh = (TextView) findViewById(R.id.yyh);
		ydhShow = (TextView) findViewById(R.id.ydhShow);
		dqztShow = (TextView) findViewById(R.id.dqzt);
		fz = (TextView) findViewById(R.id.fz);
		dz = (TextView) findViewById(R.id.dz);
		// The ListView sits inside scrollView and is made non-focusable here.
		listView.setFocusable(false);

		Intent intent = getIntent();
		// getExtras() is dereferenced for each key, so starting this screen without extras throws
		// a NullPointerException; YdcxActivity's handler always supplies all six.
		yyhStr = intent.getExtras().getString("yyhStr");
		ydid = intent.getExtras().getString("ydid");
		dqzt = intent.getExtras().getString("dqzt");
		fzStr = intent.getExtras().getString("fzStr");
		dzStr = intent.getExtras().getString("dzStr");
		// Unchecked cast of the Serializable list built in YdcxActivity's handler, whose maps hold
		// bgsj, bgcz, bgxx and sfzz.
		data = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("list");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ydcx_detail);
		init();
		yyh.setText(yyhStr);
		ydhShow.setText(ydid);
		dqztShow.setText(dqzt);
		fz.setText(fzStr);
		dz.setText(dzStr);
		// Rows appear in list order, which is latest stage first.
		adapter = new wlgjAdapter(this, data, R.layout.listview_yd_view,
				new String[] { "bgcz", "bgsj", "bgxx" }, new int[] {
						R.id.textView1, R.id.textView2, R.id.textView3 });
		adapter.setColors(new String[] { "#FFFFFF", "#FFFFFF" });
		listView.setDivider(null);
		listView.setAdapter(adapter);
		this.title.setText("运单详情");
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YdcxDetailActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ydcx_detail, menu);
		return true;
	}

}
