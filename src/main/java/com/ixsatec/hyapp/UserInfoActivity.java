/*
 * Shows the logged-in user's name, read from the local t_user table, and offers logout and back
 * actions. onCreate binds the views through init before anything touches them, then loads the name
 * with getUserInfo. The quit button starts LoginActivity, clears the login flags in the database
 * and in UserInfo.ifLogin through setQuit, and then finishes this screen. The back control only
 * finishes the screen.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatec.hyapp.utils.DBManager;

/**
 * 个人中心
 */
public class UserInfoActivity extends Activity {
	private TextView userName, title;
	private LinearLayout back;
	private Button quit;
	private String userPhone = "";

	private void init() {
		userName = (TextView) findViewById(R.id.text_user);
		quit = (Button) findViewById(R.id.btn_quit);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		init();
		// Yields "" when no row is flagged islogin='1', so the label then shows nothing.
		userPhone = getUserInfo();
		userName.setText(userPhone);
		title.setText("我   的");
		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, LoginActivity.class);
				startActivity(intent);
				setQuit();
				UserInfoActivity.this.finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
		});
	}

	/*
	 * 获取登录用户电话
	 */
	private String getUserInfo() {
		String res = "";
		DBManager db = new DBManager(this);
		Cursor c = db
				.queryOpera("SELECT username FROM t_user where islogin='1' limit 1");
		// The query is limited to one row, so the loop reads at most one username; with no match
		// res stays "".
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				res = c.getString(0);
			}
		}
		c.close();
		db.closeDB();
		return res;
	}

	/*
	 * 告诉数据库，退出
	 */
	private void setQuit() {
		DBManager db = new DBManager(this);
		// There is no WHERE clause, so every row of t_user loses both islogin and autologin, not
		// only the current user's row.
		db.updateOpera("update t_user set islogin='0',autologin='0'");
		db.closeDB();
		UserInfo.ifLogin = false;
	}
}
