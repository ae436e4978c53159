/*
 * Handles the login screen. A click checks the inputs, shows the progress dialog and calls
 * CheckLogin.checkUser on a worker thread. The worker leaves the outcome in msginfo and a message
 * code. The main-thread handler dismisses the dialog, and on success it marks the user logged in,
 * stores them and closes the screen.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatec.hyapp.utils.DBManager;
import com.ixsatec.hyapp.utils.DateUtils;
import com.ixsatec.hyapp.utils.MD5Util;
import com.st.WebServiceException;

/**
 * 用户登录
 */
public class LoginActivity extends Activity {
	private EditText username, psw;
	private Button login;
	private TextView title, register;
	private LinearLayout back;
	private CustomProgressDialog progressDialog;
	private String userStr, pswStr, msginfo;
	/**
	 * Created in onCreate, so it exists before any worker thread can send to it.
	 */
	Handler handler;

	private void initialize() {
		username = (EditText) findViewById(R.id.username);
		psw = (EditText) findViewById(R.id.psw);
		login = (Button) findViewById(R.id.login1);
		register = (TextView) findViewById(R.id.register);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initialize();
		title.setText("用户登录");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		// 0: 登录成功，msginfo 为用户名；1: 提示 msginfo
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is always shown before the worker starts, so it is set by the time a
				// message arrives.
				progressDialog.dismiss();
				if (msg.what == 0) {
					UserInfo.ifLogin = true;
					saveUser(msginfo);
					LoginActivity.this.finish();
				} else {
					Toast.makeText(LoginActivity.this, msginfo, Toast.LENGTH_LONG).show();
				}
			}
		};
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userStr = username.getText().toString().trim();
				// Unlike the user name, the password is not trimmed, so leading or trailing spaces
				// are part of it.
				pswStr = psw.getText().toString();
				if (userStr.equals("") || pswStr.equals("")) {
					Toast.makeText(LoginActivity.this, "用户名和密码不能为空!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is built on the first click and reused on later clicks.
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog.createDialog(LoginActivity.this);
					progressDialog.setMessage("");
				}
				progressDialog.show();
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Object[] obj = new CheckLogin().checkUser(userStr, pswStr);
							// obj[0] is read as a Boolean flag and obj[1] as the text that the
							// handler shows or stores.
							msg.what = (Boolean) obj[0] ? 0 : 1;
							msginfo = (String) obj[1];
						} catch (WebServiceException e) {
							// A service failure takes the same path as a rejected login, and its
							// message is shown in the toast.
							msg.what = 1;
							msginfo = e.getMessage();
						}
						// The handler was made on the main thread, so the message is handled
						// there, where the views can be touched.
						msg.setTarget(handler);
						msg.sendToTarget();
					}
				}.start();
			}
		});
	}

	// 保存登录用户，其他用户置为未登录
	private void saveUser(String user) {
		DBManager db = new DBManager(this);
		// Every stored user is cleared first, and then this user's row is written with islogin 1.
		// The reverse order would clear the new login too.
		db.updateOpera("UPDATE t_user SET islogin=?", "0");
		// The password is stored as the MD5 hex of the entered text. INSERT OR REPLACE overwrites
		// a row that clashes on a unique key of t_user instead of failing.
		db.insertOpera("INSERT OR REPLACE INTO t_user (username,psw,islogin,logintime) values (?,?,?,?)", user,
				MD5Util.MD5(pswStr), "1", DateUtils.getDate("yyyy-MM-dd HH:mm:ss"));
		db.closeDB();
	}
}
