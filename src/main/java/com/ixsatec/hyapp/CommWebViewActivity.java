/*
 * Shows one web page whose address and heading arrive as the intent extras "url" and "title", in a
 * WebView with JavaScript and zoom turned on and the cache bypassed. A progress bar follows each
 * load, and links open inside the same view instead of leaving the activity. The header back
 * control and the hardware back key both step back through the view's history first. Only the
 * header control closes the activity when no earlier page remains.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CommWebViewActivity extends Activity {

	private WebView wv;
	private LinearLayout back;
	private TextView text_title;
	private String url = "", title = "";
	
	private void initialize() {
		wv = (WebView) findViewById(R.id.webView);
		text_title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_comm);

		Intent intent = this.getIntent();
		// Either extra may be absent, in which case getStringExtra returns null and replaces the
		// field defaults.
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");

		initialize();
		final ProgressBar bar = (ProgressBar) findViewById(R.id.bar);
		text_title.setText(title);
		
		// 获取设置属性
		WebSettings webSettings = wv.getSettings();
		// 设置启用JS，否则有些网页无法正常显示
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置WebChromeClient，用于显示加载进度
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 注意，在onProgressChanged方法中我们可以对滚动条的状态进行修改
				if (newProgress == 100) {
					bar.setVisibility(View.GONE); // 进度条消失
				} else {
					// A new page load after an earlier one reached 100 brings the hidden bar back.
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress); // 设置进度条
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the requested address into this same view and returning true keeps
				// navigation in the activity, so each followed link adds to the history that both
				// back handlers walk.
				wv.loadUrl(url);
				return true;
			}
		});
		
		wv.loadUrl(url);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					finish();
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 覆盖onKeyDown方法，实现浏览器直接返回上一页
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
