/*
 * Handles the delivery query screen. The ten most recent waybill numbers come from T_PSCXHIS, and
 * tapping one fills the input. A search fetches JSON on a worker thread and turns its "object"
 * array into row maps in data. The main-thread handler then either shows those rows or shows a
 * toast. After a non-empty answer it saves the number and reloads the history.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatec.hyapp.utils.DBManager;
import com.ixsatec.hyapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 配送查询ACTIVITY
public class PscxActivity extends Activity {
	/**
	 * Each key is bound to the view id at the same index in the adapter, and these keys are the
	 * only fields copied from the JSON.
	 */
	private static final String[] KEYS = { "psbh", "ydbh", "pdlx", "cz", "hzs", "cph", "jsy", "xt" };
	private Button pscx;
	private EditText ydh;
	private TextView title;
	private LinearLayout back;
	private ListView psHisView, psList;
	private String ydhStr;
	private CustomProgressDialog progressDialog;
	/**
	 * Rows of the last answer; null when the request or its JSON failed.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * The history adapter holds this list object, so getPscxInfo refills it in place. Assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private ArrayList<HashMap<String, String>> pshis = new ArrayList<HashMap<String, String>>();
	private CommAdapter hisAdapter;
	Handler handler;

	private void initialize() {
		pscx = (Button) findViewById(R.id.pscxbutton);
		ydh = (EditText) findViewById(R.id.ydh);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);
		psHisView = (ListView) findViewById(R.id.pscxhis);
		psList = (ListView) findViewById(R.id.pslist);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pscx1);
		initialize();
		title.setText("配送查询");
		// The history is loaded before the adapter that shows it is built.
		getPscxInfo();
		hisAdapter = new CommAdapter(this, pshis, R.layout.listview_ydhis_item, new String[] { "ydid" },
				new int[] { R.id.textView1 });
		psHisView.setAdapter(hisAdapter);
		psHisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ydh.setText(pshis.get(position).get("ydid"));
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PscxActivity.this.finish();
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// A failed request (null) and an answer with no rows give the same toast, and
				// neither is saved to history.
				if (data == null || data.size() == 0) {
					Toast.makeText(PscxActivity.this, "未查询出配送信息，请确认运单号是否正确", Toast.LENGTH_LONG).show();
					return;
				}
				psList.setAdapter(new CommAdapter(PscxActivity.this, data, R.layout.listview_ps1, KEYS, new int[] {
						R.id.psbh, R.id.ydbh, R.id.pdlx, R.id.cz, R.id.hzs, R.id.cph, R.id.jsy, R.id.xt }));
				// Saving, reloading and then notifying the adapter moves this number to the
				// history list as it now stands.
				savePscxInfo(ydhStr);
				getPscxInfo();
				hisAdapter.notifyDataSetChanged();
			}
		};
		pscx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ydhStr = ydh.getText().toString().trim();
				if (ydhStr.length() == 0) {
					Toast.makeText(PscxActivity.this, "请输入运单号!", Toast.LENGTH_LONG).show();
					return;
				}
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog.createDialog(PscxActivity.this);
					progressDialog.setMessage("");
				}
				progressDialog.show();
				new Thread() {
					public void run() {
						// Reset first, so a failed request is not shown with the rows of the
						// previous search.
						data = null;
						try {
							JSONObject obj = new JSONObject((String) HttpUtils
									.get("http://203.0.113.26:8080/hyService/ps/" + ydhStr));
							ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
							// When success is false, the array is empty and the handler shows the
							// toast.
							JSONArray arr = obj.getBoolean("success") ? obj.getJSONArray("object") : new JSONArray();
							for (int i = 0; i < arr.length(); i++) {
								HashMap<String, Object> item = new HashMap<String, Object>();
								for (String key : KEYS) {
									// optString gives "" for a missing field, so every row has all
									// eight keys.
									item.put(key, arr.getJSONObject(i).optString(key));
								}
								rows.add(item);
							}
							// Assigned only once every row has been built, so the handler never
							// sees a partly built list.
							data = rows;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The message code is not read; the handler looks only at data.
						handler.sendEmptyMessage(1);
					}
				}.start();
			}
		});
	}

	// 保存配送查询历史记录
	private void savePscxInfo(String ydid) {
		DBManager db = new DBManager(this);
		// replace into overwrites a row that clashes on a unique key instead of failing.
		db.insertOpera("replace into T_PSCXHIS (ydid,time) values (?,?)", ydid,
				DateUtils.getDate("yyyy-MM-dd HH:mm:ss"));
		db.closeDB();
	}

	// 获取最近10条配送查询历史记录
	private void getPscxInfo() {
		DBManager db = new DBManager(this);
		// Newest first, at most ten. Times in the form yyyy-MM-dd HH:mm:ss sort by date when
		// compared as text, for example "2023-01-02 ..." comes after "2022-12-31 ...".
		Cursor c = db.queryOpera("select ydid from T_PSCXHIS order by time desc limit 10");
		pshis.clear();
		while (c.moveToNext()) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("ydid", c.getString(0));
			pshis.add(item);
		}
		c.close();
		db.closeDB();
	}
}
