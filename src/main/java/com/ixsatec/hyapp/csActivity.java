/*
 * Fetches a remote image into an ImageView on a worker thread and also loads it in a WebView. On a
 * button tap it posts the two text inputs as a form and shows the reply text in a toast. Worker
 * threads write their results into the shared fields bitmap and obj, then send a message to
 * handler, which reads those fields on the UI thread. getImage also keeps part of the response's
 * Set-Cookie header in UserInfo.cookie. The progress dialog shown on each tap is dismissed when
 * the reply message arrives.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.st.WebServiceException;
import com.eltato.webservice.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class csActivity extends Activity {
	
	private ImageView iv;
	private EditText yzm;
	private EditText chstr;
	private Button query;
	private Handler handler;
	private WebView wv;
	private CustomProgressDialog progressDialog;
	/**
	 * Holds either the reply body or an exception's text; the handler shows it through
	 * String.valueOf.
	 */
	private Object obj;
	Bitmap bitmap;
	InputStream is;
	
	/**
	 * Name of the response header that getImage reads the session cookie from.
	 */
	private final String COOKIE_KEY = "Set-Cookie";
	 // 声明一个HttpURLConnection对象
    HttpURLConnection connection = null;
    
    /**
     * post() opens this connection to the query action.
     */
    HttpURLConnection connection1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cs);
		CookieSyncManager.createInstance(this);
		iv = (ImageView) findViewById(R.id.cs);
		yzm = (EditText) findViewById(R.id.yzm);
		chstr = (EditText) findViewById(R.id.chstr);
		query = (Button) findViewById(R.id.query);
		wv = (WebView) findViewById(R.id.wv);
	    
	    // Runs on the UI thread; what 1 shows the bitmap that the worker thread left in the field,
	    // what 2 the query reply in obj.
	    handler = new Handler(){
	    	
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case 1:
					iv.setImageBitmap(bitmap);
					break;
				case 2:
					progressDialog.dismiss();
					Toast.makeText(csActivity.this, String.valueOf(obj), Toast.LENGTH_LONG).show();
				default:
					break;
				}
	    	};
	    };
	    // The worker thread posts to handler, so it starts once handler is set.
	    getYzmInfo();
	    
	    query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String yzmstr = yzm.getText().toString();
				String ch = chstr.getText().toString();
				// The dialog is built on the first tap and reused afterwards. It exists before
				// getInfo starts, so the handler can always dismiss it.
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog.createDialog(csActivity.this);
				}
				progressDialog.show();
				getInfo(ch,yzmstr);
			}
		});
	    
	    // Loading clicked links back into wv keeps navigation inside this WebView; returning true
	    // tells it the load is already handled.
	    wv.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wv.loadUrl(url); 
				return true;
			} 
	    	
	    });
	    
	    wv.loadUrl("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/security/jcaptcha.jpg");
		
	}
	
	protected String getCookie() {   
        // Looks up cookies stored under the string "cookie" in the WebView cookie store, and turns
        // a missing value into an empty string.
        String CookieStr = CookieManager.getInstance().getCookie("cookie");   
        if(CookieStr == null)   
            CookieStr = "";   
        return CookieStr;   
    }   
    protected void setCookie(String CookieStr) {   
        CookieManager.getInstance().setCookie("cookie", CookieStr);   
    }   
    /**
     * Stores each Set-Cookie value under that same "cookie" key. A null header map, or no
     * Set-Cookie list, leaves the store unchanged.
     */
    protected void setCookies(Map<String, List<String>> headerFields) {   
        if(headerFields == null)   
            return;   
          
        List<String>    cookies = null;   
        if((cookies = headerFields.get("Set-Cookie")) != null) {   
            for(String cookie : cookies)   
                setCookie(cookie);   
        }   
    }   
	
	private void getYzmInfo(){
		new Thread(){
			public void run() {
				try {
					bitmap = getImage("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/security/jcaptcha.jpg");
					Message msg = new Message();
					msg.what = 1;
					msg.setTarget(handler);
					msg.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (WebServiceException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void getInfo(final String ch,final String yzm){
		
		new Thread(){
			public void run() {
				try {
					// Field names and values pair up by position: carNo gets ch, hph an empty
					// string, and QUERY_CAPTCA the typed yzm text.
					obj = post("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/action/ChcxAction_queryHwzzInfo","carNo,hph,QUERY_CAPTCA",
							ch,"",yzm);
				} catch (IOException e) {
					e.printStackTrace();
					obj = e.toString();
				} catch (WebServiceException e) {
					e.printStackTrace();
					obj = e.toString();
				}
				// Message 2 is sent on success and failure alike, so the dialog always closes and
				// a toast always appears.
				Message msg = new Message();
				msg.what =2;
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}.start();
	}
	
	/**
	 * 通过GET请求获取网络图片
	 * @param _url
	 *            图片的Http网络URL
	 * @throws IOException
	 * @throws WebServiceException
	 * */
	public Bitmap getImage(String _url) throws IOException,WebServiceException {
		// Any earlier connection is closed before a new one replaces it and becomes connection1 as
		// well.
		// 使用try..catch语句来处理异常情况
		if(null != connection)
			connection.disconnect();
		try {
			// 创建一个URL对象
			URL u = new URL(_url);
			// 通过URL的openConnection(）方法获取HttpURLConnection对象
			connection = (HttpURLConnection) u.openConnection();
			connection1 = connection;
			connection.setRequestMethod("GET");
			// If the connection does not open within 3000 ms, an IOException is thrown to the
			// worker thread.
			connection.setConnectTimeout(3000);
			connection.connect();
			
			connection.getHeaderFields();
			String cookie = connection.getHeaderField(COOKIE_KEY);
			if(cookie != null && cookie.length() >0){
				System.out.println(cookie);
				// Keeps the text between the first '=' and the first ';' or the end, e.g. "a=b; Path=/"
				// gives "b".
				int end = cookie.indexOf(";") < 0 ? cookie.length() : cookie.indexOf(";");
				UserInfo.cookie = cookie.substring(cookie.indexOf("=")+1, end);
			}
			// decodeStream returns null for bytes it cannot decode, and the handler would then
			// clear the image view.
			return BitmapFactory.decodeStream(connection.getInputStream());
		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}
	
	public Object post(String _url, String paras, String... values)
			throws IOException, WebServiceException {
		
		// 使用finally块来断开连接
		try {
			// A fresh connection replaces whatever connection1 referred to, including the one
			// getImage shares with it.
			connection1 = (HttpURLConnection) new URL(_url).openConnection();
			connection1.setRequestMethod("POST");
			connection1.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection1.setRequestProperty("Referer", "http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/page/business-chcx-hwzzsy");
			connection1.setDoOutput(true);
			connection1.setDoInput(true);
			connection1.setConnectTimeout(3000);
			connection1.connect();
			// A body is written only when paras is not blank. Pairs stop at the shorter of the key
			// list and the values.
			if (paras != null && paras.trim().length() != 0) {
				String outData = "";
				String[] keys = paras.split(",");
				// For keys "a,b" and values "x y","z", the loop builds "&a=x+y&b=z", and
				// substring(1) drops the leading '&' to give "a=x+y&b=z".
				for (int i = 0; i < keys.length && i < values.length; i++) {
					outData += "&" + keys[i] + "="
							+ URLEncoder.encode(values[i], "utf-8");
				}
				outData = outData.substring(1);
				OutputStream out = connection1.getOutputStream();
				// After URL encoding the values are plain ASCII, so the default charset does not
				// change the bytes.
				out.write(outData.getBytes());
				out.flush();
			}
			// Reading the input stream completes the request and waits for the reply body.
			return Utils.streamToString(connection1.getInputStream());
		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// connection1 is closed whether the post succeeds or throws.
			if (null != connection1)
				connection1.disconnect();
		}
	}

}
