/*
 * Displays one web page in a WebView, taking its address from the "url" extra and the header text
 * from the "title" extra of the starting intent. JavaScript and zoom are enabled, followed links
 * keep loading in the same view, and a progress bar tracks each load. The back key steps back
 * through earlier pages before the screen closes, while the header's return area closes it at
 * once.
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

public class CommWebLandscapeViewActivity extends Activity {

	private WebView wv;
	private String url = "";
	private String title = "";
	private TextView text_title;
	private LinearLayout back;

	/**
	 * This must run after setContentView, because the views are looked up in the inflated layout.
	 */
	private void initialize() {

		wv = (WebView) findViewById(R.id.webView);
		text_title = (TextView) findViewById(R.id.title_name);

		back = (LinearLayout) findViewById(R.id.title_return);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_comm);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		this.initialize();

		final ProgressBar bar = (ProgressBar) findViewById(R.id.bar);

		text_title.setText(title);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings wvs = wv.getSettings();

		/* 设置wv支持js */
		wvs.setJavaScriptEnabled(true);

		/* 支持缩放 */
		wvs.setBuiltInZoomControls(true);

		/* 设置支持缩放 */
		wvs.setSupportZoom(true);

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears when a later load reports less, such as after
				// following a link.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}

					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 把所有链接都在当前Webview中打开。
				wv.loadUrl(url);
				// Returning true after loadUrl stops the WebView from also handling the address
				// itself.
				return true;
			}
		});
		wv.loadUrl(url);
	}

	/**
	 * Back first walks the page history; only when there is no earlier page does the default
	 * handling close the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.wv.canGoBack())) {
			this.wv.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
