/*
 * Shows one of two layout sections, chosen by the "flag" string extra of the starting intent,
 * under a fixed title, and closes when the return bar is tapped. onCreate sets the content view
 * before init, because init looks up views in that layout.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZctkActivity extends Activity {
	
	private LinearLayout back,zctk,fhtk;
	private TextView title;
	
	private String flag;
	
	private void init() {
		back = (LinearLayout) findViewById(R.id.title_return);
		zctk = (LinearLayout) findViewById(R.id.zctk);
		fhtk = (LinearLayout) findViewById(R.id.fhtk);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		flag = bundle.getString("flag");
		
		title = (TextView) findViewById(R.id.title_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zctk);
		
		init();
		title.setText("用户须知");
		
		// "1" shows zctk and hides fhtk, and "2" does the reverse. Any other value, or a null
		// flag, leaves both at the visibility the layout declares. Putting the constant first
		// keeps a null flag from throwing.
		if("1".equals(flag)){
			zctk.setVisibility(View.VISIBLE);
			fhtk.setVisibility(View.GONE);
		}else if("2".equals(flag)){
			zctk.setVisibility(View.GONE);
			fhtk.setVisibility(View.VISIBLE);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Ending the activity returns to whatever screen started it.
				finish();
			}
		});
	}
}
