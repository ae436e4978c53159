/*
 * Looks up one number typed into ydh and shows its stage history on a detail screen. A tap on ydcx
 * checks the input and fetches a JSON record over HTTP on a background thread. That thread then
 * sends a what=1 message to handler on the main thread. The handler turns the record's timestamp
 * fields into a newest-first list of event maps and works out a status string, dqzt. It passes
 * these to YdcxDetailActivity. Each successful lookup is saved to T_YDCXHIS, and the ten newest
 * saved numbers fill ydHisView. The thread and the handler share obj and ydhStr, so the handler
 * reads what the thread last wrote.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatec.hyapp.utils.CreateCode;
import com.ixsatec.hyapp.utils.DBManager;
import com.ixsatec.hyapp.utils.DateUtils;
import com.st.WebServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 运单查询ACTIVITY
public class YdcxActivity extends Activity {
	private Button ydcx;
	private EditText ydh, yzm;
	private TextView title;
	private ImageView yzmImg;
	private LinearLayout back;
	/**
	 * Written by the query thread and read by handler; null means the request or JSON parsing
	 * threw.
	 */
	private JSONObject obj;
	private ListView ydHisView;
	private String fzStr, yyhStr, dzStr, dqzt, ydid, ydhStr;
	private String msginfo;
	private CustomProgressDialog progressDialog;
	/**
	 * Replaced on each successful result; each map holds bgsj, bgcz, bgxx and sfzz, ordered from
	 * the latest stage to the earliest.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ydhisAdapter ydhisAdapter;
	/**
	 * Backing list of ydhisAdapter; getYdcxInfo clears and refills this same object, so the
	 * adapter built in onCreate keeps seeing it.
	 */
	private ArrayList<HashMap<String, String>> ydhis = new ArrayList<HashMap<String, String>>();
	Handler handler;

	// 初始化
	private void initialize() {
		ydcx = (Button) this.findViewById(R.id.ydcxbutton);
		ydh = (EditText) this.findViewById(R.id.ydh);
		yzm = (EditText) this.findViewById(R.id.yzm);
		title = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_return);
		yzmImg = (ImageView) findViewById(R.id.yzmImg);
		// A fresh image is drawn here; the button handler compares the typed yzm text with
		// CreateCode.getInstance().getCode().
		yzmImg.setImageBitmap(CreateCode.getInstance().createBitmap());
		Log.i("验证码", CreateCode.getInstance().getCode());
		ydHisView = (ListView) findViewById(R.id.ydhis);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ydcx);
		initialize();
		// History is loaded before the adapter is built, so the list starts filled.
		getYdcxInfo();
		ydhisAdapter = new ydhisAdapter(this, ydhis,
				R.layout.listview_ydhis_item, new String[] { "ydid" },
				new int[] { R.id.textView1 });
		this.ydHisView.setDivider(null);
		this.ydHisView.setAdapter(ydhisAdapter);
		this.ydHisView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Copies the tapped number into ydh and moves focus to yzm, so only the
						// code is left to type.
						String ydid = ydhis.get(position).get("ydid");
						YdcxActivity.this.ydh.setText(ydid);
						YdcxActivity.this.yzm.requestFocus();
					}
				});
		yzmImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yzmImg.setImageBitmap(CreateCode.getInstance().createBitmap());
				Log.i("验证码", CreateCode.getInstance().getCode());
			}
		});
		this.title.setText("运单查询");
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YdcxActivity.this.finish();
			}
		});
		// what 1 carries the lookup result in obj; 2 and 3 both dismiss the dialog and show
		// msginfo, and 3 also draws a new code image.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 处理结果
					try {
						// obj is null when the request threw, empty when the server sent {}, and
						// otherwise must have success true; in each failure case a new code image
						// is drawn.
						if (obj == null || obj.length() == 0
								|| !obj.getBoolean("success")) {
							progressDialog.dismiss();
							yzmImg.setImageBitmap(CreateCode.getInstance()
									.createBitmap());
							Toast.makeText(YdcxActivity.this, "未查询出数据，请确认运单号是否正确",
									Toast.LENGTH_LONG).show();
						} else {
							// dqzt is reset here; each stage below sets it only while it is still
							// empty, and stages are checked from latest to earliest, so the first
							// filled one wins. E.g. jfsj and xcwbsj empty but ddsj and fcsj set
							// gives 已到达.
							dqzt = "";
							// getString throws JSONException for a missing key, which lands in the
							// catch below and only dismisses the dialog.
							String jfsj = obj.getString("jfsj");
							String xcwbsj = obj.getString("xcwbsj");
							String xckssj = obj.getString("xckssj");
							String ddsj = obj.getString("ddsj");
							String ddcc = obj.getString("dzcc");

							String fcsj = obj.getString("fcsj");
							String fccc = obj.getString("fccc");
							String zcsj = obj.getString("zcsj");
							String slsj = obj.getString("slsj");
							String hztbsj = obj.getString("hztbsj");
							String dwsj = obj.getString("dwsj");
							String dwch = obj.getString("ch");
							String cxsj = obj.getString("cxsj");
							String kszcsj = obj.getString("kszcsj");
							String zcrq = obj.getString("zcrq");

							fzStr = obj.getString("fzhzzm");
							dzStr = obj.getString("dzhzzm");
							yyhStr = obj.getString("xqslh");
							ydid = obj.getString("ydid");

							String zzxxStr = obj.getString("zzxx");
							// zzxx arrives as a string and is parsed a second time into an array.
							JSONArray zzxx = new JSONArray(zzxxStr);

							HashMap<String, Object> item = new HashMap<String, Object>();
							/********************************************************
							 * 收货人收货
							 ********************************************************/
							data = new ArrayList<HashMap<String, Object>>();
							if (jfsj != null && jfsj.length() != 0) {
								item = new HashMap<String, Object>();
								dqzt = "已交付";
								item.put("bgsj", jfsj);
								item.put("bgcz", dzStr);
								item.put("bgxx", "货物已交付完毕。");
								// sfzz is "1" only on this delivery entry; every other entry gets
								// "0".
								item.put("sfzz", "1");
								data.add(item);
							}
							if (xcwbsj != null && xcwbsj.length() != 0) {
								item = new HashMap<String, Object>();
								if (dqzt.equals(""))
									dqzt = "已卸车";
								item.put("bgsj", xcwbsj);
								item.put("bgcz", dzStr);
								item.put("bgxx", "货物已卸车完毕。");
								item.put("sfzz", "0");
								data.add(item);
							}
							// The start of unloading adds an entry but never sets dqzt, unlike the
							// finished-unloading entry above.
							if (xckssj != null && xckssj.length() != 0) {
								item = new HashMap<String, Object>();
								item.put("bgsj", xckssj);
								item.put("bgcz", dzStr);
								item.put("bgxx", "货物已开始卸车。");
								item.put("sfzz", "0");
								data.add(item);
							}
							if (ddsj != null && ddsj.length() != 0) {
								item = new HashMap<String, Object>();
								if (dqzt.equals(""))
									dqzt = "已到达";
								item.put("bgsj", ddsj);
								item.put("bgcz", dzStr);
								item.put("bgxx", "货物已经到站，到达车次为" + ddcc + "。");
								item.put("sfzz", "0");
								data.add(item);
							}
							/********************************************************
							 * 中转信息，在收货人收货、到达至出发之间
							 ********************************************************/
							if (zzxx != null && zzxx.length() != 0) {
								// Walks the array from its last index down, so its last element is
								// listed first, matching the newest-first order. The local obj
								// declared inside shadows the field only within the loop.
								for (int i = zzxx.length() - 1; i >= 0; i--) {
									item = new HashMap<String, Object>();
									JSONObject obj = zzxx.getJSONObject(i);
									item.put("bgsj", obj.getString("bgsj"));
									item.put("bgcz", obj.getString("bgcz"));
									item.put("bgxx", obj.getString("bgxx"));
									item.put("sfzz", "0");
									data.add(item);
								}
							}

							/********************************************************
							 * 发站发车
							 ********************************************************/
							if (fcsj != null && fcsj.length() != 0) {
								item = new HashMap<String, Object>();
								if (dqzt.equals(""))
									dqzt = "已发车";
								item.put("bgsj", fcsj);
								item.put("bgcz", fzStr);
								item.put("bgxx", "货物已经发车，出发车次为" + fccc + "。");
								item.put("sfzz", "0");
								data.add(item);
							}
							if (cxsj != null && cxsj.length() != 0) {
								item = new HashMap<String, Object>();
								item.put("bgsj", cxsj);
								item.put("bgcz", fzStr);
								item.put("bgxx", "货物已出线。");
								item.put("sfzz", "0");
								data.add(item);
							}
							/********************************************************
							 * 发站装车
							 ********************************************************/
							if (zcsj != null && zcsj.length() != 0) {
								item = new HashMap<String, Object>();
								if (dqzt.equals(""))
									dqzt = "已装车";
								item.put("bgsj", zcsj);
								item.put("bgcz", fzStr);
								item.put("bgxx", "货物已完成装车。");
								item.put("sfzz", "0");
								data.add(item);
							}
							if (kszcsj != null && kszcsj.length() != 0) {
								item = new HashMap<String, Object>();
								item.put("bgsj", kszcsj);
								item.put("bgcz", fzStr);
								item.put("bgxx", "货物已开始装车。");
								item.put("sfzz", "0");
								data.add(item);
							}
							if (dwsj != null && dwsj.length() != 0) {
								item = new HashMap<String, Object>();
								item.put("bgsj", dwsj);
								item.put("bgcz", fzStr);
								item.put("bgxx", "您的车辆已到位，车号为" + dwch + "。");
								item.put("sfzz", "0");
								data.add(item);
							}
							/********************************************************
							 * 货票信息，在受理问题之前
							 ********************************************************/
							if (slsj != null && slsj.length() != 0) {
								// slsj and hztbsj only feed dqzt and add no list entry.
								if (dqzt.equals(""))
									dqzt = "受理完成";
							}
							if (hztbsj != null && hztbsj.length() != 0) {
								if (dqzt.equals(""))
									dqzt = "提出需求";
							}
							if (zcrq != null && zcrq.length() != 0) {
								item = new HashMap<String, Object>();
								// Two dashes are inserted, and the second index already counts the
								// first dash, so 12345678 becomes 1234-56-78. zcrq needs at least
								// six characters for both inserts to succeed.
								StringBuffer tszcrq = new StringBuffer(zcrq);
								tszcrq.insert(4, "-");
								tszcrq.insert(7, "-");
								item.put("bgsj", tszcrq.toString());
								item.put("bgcz", fzStr);
								item.put("bgxx", "我们已为您安排了" + tszcrq.toString()
										+ "的装车。");
								item.put("sfzz", "0");
								data.add(item);
							}
							Intent intent = new Intent();
							intent.putExtra("yyhStr", yyhStr);
							intent.putExtra("ydid", ydid);
							intent.putExtra("dqzt", dqzt);
							intent.putExtra("fzStr", fzStr);
							intent.putExtra("dzStr", dzStr);
							// An ArrayList of HashMap is Serializable, so it can travel as an
							// extra; YdcxDetailActivity casts it back.
							intent.putExtra("list", data);

							intent.setClass(YdcxActivity.this,
									YdcxDetailActivity.class);
							startActivity(intent);
							yzmImg.setImageBitmap(CreateCode.getInstance()
									.createBitmap());
							// Saved only after a successful result, using ydhStr as the thread set
							// it; onResume reloads the history when the user returns from the
							// detail screen.
							saveYdcxInfo(ydhStr);
							progressDialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
					break;
				case 2:
					progressDialog.dismiss();
					Toast.makeText(YdcxActivity.this, msginfo,
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(YdcxActivity.this, msginfo,
							Toast.LENGTH_LONG).show();
					yzmImg.setImageBitmap(CreateCode.getInstance()
							.createBitmap());
					break;
				default:
					break;
				}
				// Runs after every message type, so the typed code is cleared after any outcome.
				yzm.setText("");
			}
		};
		ydcx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Length is checked on trimmed text, but the thread stores the untrimmed text in
				// ydhStr and trims only when building the URL.
				if (ydh.getText().toString().trim().length() != 18) {
					msginfo = "请输入正确的18位运单号!";
					Toast.makeText(YdcxActivity.this, msginfo,
							Toast.LENGTH_LONG).show();
				} else if (yzm.getText().toString().trim().length() == 0
						|| !yzm.getText().toString().toLowerCase()
								.equals(CreateCode.getInstance().getCode().toLowerCase())) {
					msginfo = "验证码错误!";
					Toast.makeText(YdcxActivity.this, msginfo,
							Toast.LENGTH_LONG).show();
				} else {
					// Created on the first query and reused for later ones.
					if (progressDialog == null) {
						progressDialog = CustomProgressDialog
								.createDialog(YdcxActivity.this);
						progressDialog.setMessage("");
					}
					progressDialog.show();

					new Thread() {
						public void run() {
							// Read inside the thread, so ydhStr holds whatever ydh contained when
							// the thread started.
							ydhStr = ydh.getText().toString();
							Message msg = new Message();
							// 清除上一次的查询结果，避免请求失败时显示旧数据
							obj = null;
							try {
								String objStr = (String) HttpUtils
										.get("http://203.0.113.26:8080/hyService/ydh/"
												+ ydhStr.trim());
								obj = new JSONObject(objStr);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (WebServiceException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// what=1 is sent whether or not the request succeeded; the handler
							// tells the two apart by obj.
							msg.what = 1;
							msg.setTarget(handler);
							msg.sendToTarget();
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
		// Refills ydhis in place and notifies the adapter, so a number saved by the last lookup
		// appears.
		getYdcxInfo();
		ydhisAdapter.notifyDataSetChanged();
	}

	// 保存运单查询历史记录
	private void saveYdcxInfo(String ydid) {
		DBManager db = new DBManager(this);
		// The stored time string is what getYdcxInfo sorts by.
		db.insertOpera("replace into T_YDCXHIS (ydid,time) values (?,?)", ydid,
				DateUtils.getDate("yyyy-MM-dd HH:mm:ss"));
		db.closeDB();
	}

	// 获取运单查询历史记录
	private void getYdcxInfo() {
		DBManager db = new DBManager(this);
		// Times in yyyy-MM-dd HH:mm:ss sort chronologically as text, so this returns the ten
		// newest entries.
		String sql = "select ydid from T_YDCXHIS order by time desc limit 10";

		Cursor c = db.queryOpera(sql);
		ydhis.clear();
		HashMap<String, String> item = new HashMap<String, String>();
		while (c.moveToNext()) {
			item = new HashMap<String, String>();
			String ydid = c.getString(0);
			item.put("ydid", ydid);
			ydhis.add(item);
		}
		c.close();
		db.closeDB();
	}

	/**
	 * Each override only delegates to SimpleAdapter, so it binds ydid to textView1 like a plain
	 * SimpleAdapter.
	 */
	public class ydhisAdapter extends SimpleAdapter {
		public ydhisAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public Object getItem(int position) {
			return super.getItem(position);
		}

		public long getItemId(int position) {
			return super.getItemId(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 这里可以设定不同的列表项
			View view = super.getView(position, convertView, parent);
			return view;
		}

		public void setViewText(TextView v, String text) {
			super.setViewText(v, text);
		}
	}

}
