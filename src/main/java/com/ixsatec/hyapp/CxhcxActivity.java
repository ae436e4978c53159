/*
 * Looks up a car by its number or a container by its box number, and each query must carry a code
 * typed from an image fetched from the server. One AsyncHttpClient carries both kinds of request:
 * image fetches go to binaryCallback and queries to textCallback. The int field flag, set by the
 * radio group, decides both which query the button builds and how textCallback reads the JSON
 * reply. After every query reply, good or bad, the code field is cleared and a fresh image is
 * requested.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CxhcxActivity extends Activity {

	private Button query;
	private EditText ch;
	private EditText xh;
	private LinearLayout back;
	private String msginfo;
	private TextView title;
	private String typeStr = "";
	private TextView show;
	private RadioGroup radioGroup;
	private CustomProgressDialog progressDialog;
	private CxhcxService service = new CxhcxService();
	/**
	 * 1 means a car number query and 2 a box number query; the radio listener switches it, and
	 * both the query button and the reply parser branch on it.
	 */
	private int flag = 1;
	private EditText yzm;
	private ImageView yzmImg;
	/**
	 * Set to 1 when the last image fetch failed and the fallback picture is shown, and back to 0
	 * on the next successful fetch.
	 */
	private int yzmError = 0;

	private void initialize() {
		query = (Button) findViewById(R.id.query);
		ch = (EditText) findViewById(R.id.ch);
		xh = (EditText) findViewById(R.id.xh);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_return);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		show = (TextView) findViewById(R.id.result);
		yzm = (EditText) findViewById(R.id.yzm);
		yzmImg = (ImageView) findViewById(R.id.yzmImg);
		xh.setTransformationMethod(new InputLowerToUpper());
		
	}

	AsyncHttpClient client;
	BinaryHttpResponseHandler binaryCallback;
	TextHttpResponseHandler textCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxhcx1);

		initialize();
		client = new AsyncHttpClient();
		
		binaryCallback = new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				// decodeByteArray returns null for bytes it cannot decode, which leaves the image
				// view empty rather than showing the fallback.
				Bitmap b = BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length);
				yzmImg.setImageBitmap(b);
				yzmError = 0;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				yzmImg.setImageResource(R.drawable.yzm2);
				yzmError = 1;
			}
		};

		textCallback = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// textCallback only runs for a query, and a query is only sent after
				// progressDialog has been created, so it is not null here.
				progressDialog.dismiss();
				Toast.makeText(CxhcxActivity.this,"查询失败,请重试", Toast.LENGTH_SHORT).show();
				client.get("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/security/jcaptcha.jpg",
						binaryCallback);
				yzm.setText("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(responseString);
				// A JSONException from any step leaves the result text as it was, says the query
				// failed and clears the code field. The dialog is still dismissed and the captcha
				// still reloaded below.
				try {
					String str = "";
					if (flag == 1) {
						JSONObject obj = new JSONObject(responseString);
						// This local boolean shadows the int field flag for the rest of the block;
						// the outer branch has already been chosen by then.
						boolean flag=obj.getBoolean("success");
						if(flag){
							JSONObject event = obj.getJSONArray("object").getJSONObject(0);
							str = "您查询的货物";
							// The first event of the "object" array is reported. arrDepId "D"
							// gives the passed wording and any other value gives the
							// current-location wording. The station, province and city follow,
							// then the distance to the destination station and the report time.
							str += "D".equals(event.get("arrDepId")) ? "已过" : "在：";
							str += event.get("eventAdm");
							str += event.get("eventStation");
							str += "站（" + event.get("eventProvince") + event.get("eventCity")
									+ "）" + "\n\r";
							str += "距终点站" + event.get("destStation") +"站还有约"+event.get("dzlc")+"公里"+"\n\r报告时间为：" + event.get("eventDate");
						}else{
							str=obj.getString("message");
						}
						
					} else if (flag == 2) {
						if(responseString.trim().length()==0){
							str = "暂无您查询集装箱的最新状态";
						}else{
							JSONObject obj = new JSONObject(responseString);
							Object arry=obj.opt("object");
							// opt gives null when the key is missing and JSONObject.NULL when it
							// is JSON null; the string "null" is checked too, and all three give
							// the no-status message.
							if(arry==null || arry==JSONObject.NULL || "null".equals(arry)){
								str = "暂无您查询集装箱的最新状态";
							}else{
								// Element 0 is read before success is checked, so an empty array
								// throws JSONException and lands in the catch below.
								JSONObject event =((JSONArray)obj.get("object")).getJSONObject(0);
								boolean flag=obj.getBoolean("success");
								if(flag){
									str = "您查询的集装箱当前最新状态："+event.get("xt")+"\n\r报告站："+event.get("eventStation")+"\n\r报告时间："+event.get("eventDate");
								}else{
									str = obj.getString("message");
								}
								
							}
						}
						
					}
					show.setText(str);
					yzm.setText("");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CxhcxActivity.this,"查询失败,请重试", Toast.LENGTH_SHORT).show();
					yzm.setText("");
				}
				progressDialog.dismiss();
				client.get("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/security/jcaptcha.jpg?update=0.5214564455673099",
						binaryCallback);
			}

		};

		client.get("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/security/jcaptcha.jpg?update=0.5214564455673099",
				binaryCallback);

		Log.e("LoginActivity", "测试。。。。。。");
		title.setText("车号箱号追踪");
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The label text of the checked button, not its id, selects the mode; any other
				// label leaves flag and the field visibility unchanged.
				int buttonID = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(buttonID);
				typeStr = rb.getText().toString();
				if (typeStr.equals("车号")) {
					ch.setVisibility(View.VISIBLE);
					xh.setVisibility(View.GONE);
					flag=1;
				} else if (typeStr.equals("箱号")) {
					xh.setVisibility(View.VISIBLE);
					ch.setVisibility(View.GONE);
					flag=2;
				}
			}
		});


		yzmImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While the fallback picture is showing it is swapped for yzm1 before the refetch;
				// a successful fetch then replaces it with the fetched image and a failed one with
				// yzm2.
				if(yzmError==1){
					yzmImg.setImageResource(R.drawable.yzm1);
				}
				client.get("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/security/jcaptcha.jpg",
						binaryCallback);
			}

		});

		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(yzm.getText().toString().trim().length()==0){
					Toast.makeText(CxhcxActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else{
					if (progressDialog == null) {
						progressDialog = CustomProgressDialog.createDialog(CxhcxActivity.this);
						progressDialog.setMessage("");
					}
					
					if(flag==1){
						String text=ch.getText().toString();
						if(text.trim().length()==0){
							Toast.makeText(CxhcxActivity.this, "请输入正确的车号信息", Toast.LENGTH_SHORT).show();
						}else{
							progressDialog.show();
							// The car number and code go into the query string as typed, without
							// trimming; only a blank car number is rejected.
							String url=String.format("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/action/ChcxAction_queryHwzzInfo?carNo=%s&hph=&QUERY_CAPTCA=%s", text,yzm.getText().toString());
							client.get(url,textCallback);
						}
					}else if(flag==2){
						String text=xh.getText().toString().trim().toUpperCase();
						// The box number must be exactly 11 characters after trimming and
						// upper-casing. The first four go to parameter xz and the other seven to
						// xh, so ABCU1234567 is sent as xz=ABCU and xh=1234567. The local xh below
						// shadows the EditText field.
						if(text.trim().length()!=11){
							Toast.makeText(CxhcxActivity.this, "请输入正确的箱号信息", Toast.LENGTH_SHORT).show();
						}else{
							progressDialog.show();
							String xz = text.substring(0,4);
					        String xh = text.substring(4);
					        String url=String.format("http://hyfw.95306.cn/gateway/DzswNewD2D/Dzsw/action/ChcxAction_queryXhInfo?xz=%s&xh=%s&QUERY_CAPTCA=%s", xz,xh,yzm.getText().toString());
					        client.get(url,textCallback);
						}
					}
					
				}
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
}
