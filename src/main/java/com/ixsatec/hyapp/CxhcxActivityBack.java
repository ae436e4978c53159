/*
 * Looks up a car or box number through CxhcxService on a worker thread. The query button shows the
 * progress dialog, then a new thread checks the input and sets msginfo or res. It then posts
 * message 2 (toast msginfo) or 3 (show res) to handler, which dismisses the dialog on the main
 * thread. typeStr, set from the checked radio label, picks which field is read.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.st.WebServiceException;

public class CxhcxActivityBack extends Activity {

	private Button query;
	private EditText ch;
	private EditText xh;
	private LinearLayout back;
	private String msginfo;
	private TextView title;
	private String typeStr = "";
	private String res;
	private TextView show;
	private RadioGroup radioGroup;
	/**
	 * Created in onCreate with no looper argument, so it handles messages on the main thread;
	 * msginfo and res are filled on the worker thread before each message is sent.
	 */
	Handler handler;
	private CustomProgressDialog progressDialog;
	private CxhcxService service = new CxhcxService();
	private TextView status;
	private TextView dqwz;
	private TextView dqsj;
	private LinearLayout cxdata;

	private void initialize() {
		query = (Button) findViewById(R.id.query);
		ch = (EditText) findViewById(R.id.ch);
		xh = (EditText) findViewById(R.id.xh);
		status = (TextView) findViewById(R.id.status);
		dqwz = (TextView) findViewById(R.id.dqwz);
		dqsj = (TextView) findViewById(R.id.dqsj);
		cxdata = (LinearLayout) findViewById(R.id.cxdata);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		show = (TextView) findViewById(R.id.result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxhcx);

		initialize();

		title.setText("车号箱号追踪");

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int buttonID = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(buttonID);
				typeStr = rb.getText().toString();
				if (typeStr.equals("车号")) {
					ch.setVisibility(View.VISIBLE);
					xh.setVisibility(View.GONE);
				} else if (typeStr.equals("箱号")) {
					xh.setVisibility(View.VISIBLE);
					ch.setVisibility(View.GONE);
				}
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					progressDialog.dismiss();
					Toast.makeText(CxhcxActivityBack.this, msginfo,
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					progressDialog.dismiss();
					show.setText(res);
					break;
				}
			}
		};

		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog is created once and reused. It is shown before any validation, and
				// every path of the thread posts 2 or 3, each of which dismisses it.
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog
							.createDialog(CxhcxActivityBack.this);
					progressDialog.setMessage("");
				}
				progressDialog.show();
				new Thread() {
					@Override
					public void run() {
						String val = "";
						// An empty typeStr means the radio group has not changed yet, and is
						// treated as a car number query.
						if (typeStr.equals("") || typeStr.equals("车号")) {
							val = ch.getText().toString();
						} else if (typeStr.equals("箱号")) {
							val = xh.getText().toString();
						}
						if (val.trim().length() == 0) {
							msginfo = "请输入号码信息！";
							Message msg = new Message();
							msg.what = 2;
							msg.setTarget(handler);
							msg.sendToTarget();
						} else if (typeStr.equals("箱号") && val.length()<4) {
							msginfo = "箱号信息过短,请输入正确的箱号信息！";
							Message msg = new Message();
							msg.what = 2;
							msg.setTarget(handler);
							msg.sendToTarget();
						} else {
							// The service call runs here on the worker thread, never on the main
							// thread.
							res = getCxhInfo(val, typeStr);
							Message msg = new Message();
							msg.what = 3;
							msg.setTarget(handler);
							msg.sendToTarget();
							// 隐藏键盘
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					};
				}.start();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/**
	 * On WebServiceException this posts message 2 and returns an empty res. The caller then posts 3
	 * as well, so the result text is cleared after the toast.
	 */
	private String getCxhInfo(String str, String type) {
		try {
			// res is assigned here and also returned, and the caller stores the return value back
			// into res.
			res = service.getCxhInfo(str, type);
		} catch (WebServiceException e) {
			msginfo = e.getMessage();
			res = "";
			Message msg = new Message();
			msg.what = 2;
			msg.setTarget(handler);
			msg.sendToTarget();
		}
		return res;
	}
}
