/*
 * Collects a shipping request (contact name, phone, cargo, origin, destination) together with a
 * captcha answer and a terms checkbox, then submits it through WyfhService. The commit listener
 * checks the fields in a fixed order and shows a toast for the first failure only. When every
 * check passes, it shows a progress dialog and calls the service on a worker thread. The worker
 * stores the returned acceptance number in slh or the error text in msginfo, then posts what 0 or
 * 1 to handler, which runs on the main thread, closes the dialog and updates the views. A new
 * captcha image is drawn at startup, on tap, after a wrong answer and after every reply.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatec.hyapp.utils.CreateCode;
import com.st.WebServiceException;

public class WyfhActivity extends Activity {
	private EditText name, phone, cargo, from, to;
	private Button commit;
	private TextView result;
	private TextView title, ydtk;
	private LinearLayout back;
	private CheckBox checkBox;
	/**
	 * A single service instance is reused for every submission.
	 */
	private WyfhService service = new WyfhService();
	/**
	 * Filled from the text fields on each commit and then read by the worker thread; slh receives
	 * the acceptance number returned by the service.
	 */
	private String nameStr, phoneStr, cargoStr, fromStr, toStr, slh;
	private EditText yzm;
    private ImageView yzmImg;
	Handler handler;
	private CustomProgressDialog progressDialog;
	/**
	 * Error text from WebServiceException, set by the worker before it posts what 1 so that the
	 * handler can show it.
	 */
	private String msginfo;

	private void initialize() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		cargo = (EditText) findViewById(R.id.cargo);
		from = (EditText) findViewById(R.id.from);
		to = (EditText) findViewById(R.id.to);
		commit = (Button) findViewById(R.id.commit);
		result = (TextView) findViewById(R.id.result);
		title = (TextView) findViewById(R.id.title_name);
		ydtk = (TextView) findViewById(R.id.ydtk);
		back = (LinearLayout) findViewById(R.id.title_return);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
        yzm = (EditText)findViewById(R.id.yzm);
        yzmImg = (ImageView)findViewById(R.id.yzmImg);
        // Draws the first captcha image; the commit check compares the typed text with getCode()
        // of the same CreateCode instance.
        yzmImg.setImageBitmap(CreateCode.getInstance().createBitmap());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wyfh);
		initialize();
		title.setText("我要发货");
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WyfhActivity.this.finish();
			}

		});
		
		yzmImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				yzmImg.setImageBitmap(CreateCode.getInstance().createBitmap());
			}
		});

		// Created in onCreate on the main thread, so handleMessage runs there and can touch the
		// views and the dialog, which the worker thread does not do.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// progressDialog is non-null here because messages are only posted after
					// commit has created and shown it.
					progressDialog.dismiss();
					result.setText("受理成功！请牢记受理号：" + slh);
					result.setVisibility(View.VISIBLE);
					break;
				case 1:
					progressDialog.dismiss();
					Toast.makeText(WyfhActivity.this, msginfo,
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				//刷新验证码
				yzmImg.setImageBitmap(CreateCode.getInstance().createBitmap());
				
			}
		};

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkBox.setChecked(isChecked);
			}
		});
		
		
		ydtk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();				
				intent.putExtra("flag", "2");
				intent.setClass(WyfhActivity.this, ZctkActivity.class);
				startActivity(intent);
			}
			
		});
		
		commit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				nameStr = name.getText().toString();
				phoneStr = phone.getText().toString();
				cargoStr = cargo.getText().toString();
				fromStr = from.getText().toString();
				toStr = to.getText().toString();
				
				if(nameStr==null||nameStr.trim().equals("")){
					Toast.makeText(WyfhActivity.this, "称呼不能为空!", Toast.LENGTH_SHORT).show();
				}
				else if(nameStr.indexOf("*")==0){
					Toast.makeText(WyfhActivity.this, "请输入正确的称呼!", Toast.LENGTH_SHORT).show();
				}else if(phoneStr==null||phoneStr.trim().equals("")){
					Toast.makeText(WyfhActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
				}else if(cargoStr==null||cargoStr.trim().equals("")){
					Toast.makeText(WyfhActivity.this, "货物名称不能为空!", Toast.LENGTH_SHORT).show();
				}else if(fromStr==null||fromStr.trim().equals("")){
					Toast.makeText(WyfhActivity.this, "发货地点不能为空!", Toast.LENGTH_SHORT).show();
				}else if(toStr==null||toStr.trim().equals("")){
					Toast.makeText(WyfhActivity.this, "到达地点不能为空!", Toast.LENGTH_SHORT).show();
				}else if (!checkBox.isChecked()) {
					Toast.makeText(WyfhActivity.this, "您需同意服务条款", Toast.LENGTH_SHORT).show();
				}
				else if(yzm.getText().toString().trim().length()==0||!yzm.getText().toString().toLowerCase()
						.equals(CreateCode.getInstance().getCode().toLowerCase())){
					Toast.makeText(WyfhActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
					yzmImg.setImageBitmap(CreateCode.getInstance().createBitmap());
				}else {
					// The dialog is built once and reused on later submissions.
					if (progressDialog == null) {
						progressDialog = CustomProgressDialog.createDialog(WyfhActivity.this);
						progressDialog.setMessage("");
					}
					progressDialog.show();
					// 调用发货接口
					new Thread() {
						public void run() {
							try {
								// A "*" is put in front of the name before it is sent; names that
								// already begin with "*" are rejected by the checks above.
								slh = service.getWyfhInfo("*" + nameStr, phoneStr, cargoStr,
										fromStr, toStr);
							} catch (WebServiceException e) {
								msginfo = e.getMessage();
								Message msg = new Message();
								msg.what = 1;
								msg.setTarget(handler);
								msg.sendToTarget();
								// Returning here keeps the success message from also being posted
								// after an error.
								return;
							}
							Message msg = new Message();
							msg.what = 0;
							msg.setTarget(handler);
							msg.sendToTarget();
						}
					}.start();					
				}
			}
			
		});
	}
}
