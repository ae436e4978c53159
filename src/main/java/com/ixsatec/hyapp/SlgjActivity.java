/*
 * Query screen for an slh number and phone. It lists the ten most recent slh values from the local
 * T_SLGJHIS table and fills the slh field when one is tapped. On query it runs
 * SlgjService.getSlgjInfo on a worker thread, which stores the rows in data, or the error text in
 * msginfo, and posts what 0 or 1 to handler. On the main thread, handler either opens
 * SlgjDetailActivity with the rows and records the slh in history, or shows the error. The history
 * list is reloaded from the database in onCreate and again in onResume.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatec.hyapp.utils.DBManager;
import com.ixsatec.hyapp.utils.DateUtils;
import com.st.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;

public class SlgjActivity extends Activity {
	private LinearLayout back;
	private TextView title;
	private EditText slh;
	private EditText phone;
	private Button query;
	private ListView listView,gjHisView;
	private SlgjService service = new SlgjService();
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Backs the history ListView; getSlgjInfo clears and refills this same list object, which is
	 * the one handed to the adapter, before notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> slhis = new ArrayList<HashMap<String, String>>();
	private CustomProgressDialog progressDialog;
	private String slhStr;
	private String phoneStr;
	Handler handler;
	private String msginfo;
	private CommAdapter adapter;
	private void initialize() {
		slh=(EditText) this.findViewById(R.id.slh);
		phone=(EditText) this.findViewById(R.id.phone);
		query=(Button)this.findViewById(R.id.query);
		gjHisView=(ListView)this.findViewById(R.id.gjhis);
		title = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_return);
		// InputLowerToUpper only changes how the text is displayed; the query upper-cases the
		// typed text itself so it matches what the user sees.
		slh.setTransformationMethod(new InputLowerToUpper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slgj);
		initialize();
		title.setText("受理轨迹");
		// History is loaded before the adapter is built so the first layout already shows it.
		getSlgjInfo();
		adapter = new CommAdapter(this,slhis,
				R.layout.listview_ydhis_item, new String[]{"slh"}, new int[]{
						R.id.textView1});
		adapter.setColors(new String[]{"#f8f8f8","#f8f8f8"});
		gjHisView.setDivider(null);
		gjHisView.setAdapter(adapter);
		gjHisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String slhNo=slhis.get(position).get("slh");
				slh.setText(slhNo);
				phone.requestFocus();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SlgjActivity.this.finish();
			}
		});
		// what 1 means the service threw and msginfo holds its message; what 0 means data is set,
		// possibly empty. Only a non-empty result saves the slh to history.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progressDialog.dismiss();
					Toast.makeText(SlgjActivity.this, msginfo,
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					if (data.size() == 0) {
						Toast.makeText(SlgjActivity.this, "未找到相关受理信息,请确认输入内容是否正确!",
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						// The row list travels as a Serializable extra; SlgjDetailActivity casts
						// it back to the same list type.
						intent.putExtra("list", data);
						intent.setClass(SlgjActivity.this,
								SlgjDetailActivity.class);
						startActivity(intent);
						saveSlgjInfo(slhStr);
					}
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				slhStr = slh.getText().toString().toUpperCase();
				phoneStr = phone.getText().toString();
				if (slhStr == null || slhStr.trim().equals("")) {
					Toast.makeText(SlgjActivity.this, "受理号码不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (phoneStr == null || phoneStr.trim().equals("")) {
					Toast.makeText(SlgjActivity.this, "手机号码不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (progressDialog == null) {
						progressDialog = CustomProgressDialog
								.createDialog(SlgjActivity.this);
						progressDialog.setMessage("");
					}
					progressDialog.show();
					// The web call blocks, so it runs on a new thread; data, msginfo and slhStr
					// are plain fields that handler reads after the message arrives.
					new Thread() {
						public void run() {
							try {
								data = service.getSlgjInfo(slhStr, phoneStr);
								// A null result becomes an empty list so case 0 can test its size
								// directly.
								if (data == null) {
									data = new ArrayList<HashMap<String, Object>>();
								}

								Message msg = new Message();
								msg.what = 0;
								msg.setTarget(handler);
								msg.sendToTarget();
							} catch (WebServiceException e) {
								msginfo = e.getMessage();
								Message msg = new Message();
								msg.what = 1;
								msg.setTarget(handler);
								msg.sendToTarget();
							}

							// 收起键盘
							InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 得到InputMethodManager的实例
							// The keyboard is hidden after the message is posted, on both the
							// success and the error path.
							im.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}.start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A successful query adds to the history, so the list is reloaded whenever the screen
		// comes back from the detail view.
		getSlgjInfo();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 保存受理历史
	 * @param slh 受理号
	 */
	private void saveSlgjInfo(String slh) {
		DBManager db = new DBManager(SlgjActivity.this);
		// replace into keeps one row per slh when slh is a unique key, refreshing its time; this
		// time format sorts as text in date order, which the history query relies on.
		db.insertOpera("replace into T_SLGJHIS (slh,time) values (?,?)", slh,
				DateUtils.getDate("yyyy-MM-dd HH:mm:ss"));
		db.closeDB();
	}

	/**
	 * 加载受理历史，显示最近10条受理号码
	 */
	private void getSlgjInfo() {
		DBManager db = new DBManager(SlgjActivity.this);
		Cursor c = db
				.queryOpera("select slh from T_SLGJHIS order by time desc limit 10");
		slhis.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		while (c.moveToNext()) {
			map = new HashMap<String, String>();
			String slhNo = c.getString(0);
			map.put("slh", slhNo);
			slhis.add(map);
		}
		c.close();
		db.closeDB();
	}
}
