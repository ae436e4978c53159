/*
 * Home screen activity that wires the menu icons, runs a four-page image banner that advances on
 * its own, and starts an update check. A background thread posts the shared page counter `what` to
 * `viewHandler` every three seconds through `whatOption`. The page-change listener writes the
 * user's chosen page back into that counter, and the touch listener pauses rotation through
 * `isContinue`. Menu icons open web or native screens. The login, logout and `tbfx` entries are
 * shown or hidden from `UserInfo.ifLogin` in `onResume` and after logout.
 */
package com.ixsatec.hyapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixsatec.hyapp.utils.DBManager;
import com.ixsatec.update.UpdateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity1 extends Activity {
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView tzgg;
	private ImageView hycp;
	private ImageView jgxx;
	private ImageView csjky;
	private ImageView pscx;
	private ImageView ydcx;
	private ImageView cxhzz;
	private ImageView wyfh;
	private ImageView slgj;
	private ImageView loginin;
	private ImageView loginout;
	private ViewPager mViewPager;       
	private ViewPaperAdapter mAdapter;  
	private ViewGroup group;
	private ImageView[] mImageViews = null;
	private ImageView imageView = null;
	private List<View> mViewPicture;
	/**
	 * Index of the banner page to post next, shared by the rotation thread (which advances and
	 * wraps it) and the page-change listener (which overwrites it), hence the atomic type.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * False while a finger is down or moving on the pager, so the rotation thread stops posting
	 * page changes; volatile so that thread sees the touch listener's writes.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Only ever read, in `onKeyDown`, and it stays true, so the back-key double-press check always
	 * runs.
	 */
	private boolean is_closed = true;
	/**
	 * Time of the last back press that showed the exit toast; it is 0 until the first press, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	private  LinearLayout leftMenu;
	private LinearLayout layout_right;
	private LinearLayout tbfx;
    /**
     * Must run after `setContentView` and before `viewpaper`, which attaches listeners to the
     * fields found here.
     */
    private void initView(){
    	 leftMenu= (LinearLayout) findViewById(R.id.title_bar_left_menu_main);
    	 layout_right=(LinearLayout) findViewById(R.id.title_bar_right_menu_main);
    	 tzgg=(ImageView) findViewById(R.id.tzgg);
    	 hycp=(ImageView) findViewById(R.id.hycp);
    	 csjky=(ImageView) findViewById(R.id.csjky);
    	 jgxx=(ImageView) findViewById(R.id.jgxx);
    	 slgj=(ImageView) findViewById(R.id.slgj);
    	 cxhzz=(ImageView) findViewById(R.id.cxhzz);
    	 ydcx=(ImageView) findViewById(R.id.ydcx);
    	 pscx=(ImageView) findViewById(R.id.pscx);
    	 wyfh=(ImageView) findViewById(R.id.wyfh);
    	 loginin=(ImageView) findViewById(R.id.loginin);
    	 loginout=(ImageView) findViewById(R.id.loginout);
    	 tbfx=(LinearLayout) findViewById(R.id.tbfx);


    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// Depends on the views `initView` just looked up, so these two calls keep this order.
		viewpaper();
		// `check()` runs once for each creation of the activity, and found updates are set to
		// install automatically.
		UpdateHelper helper = new UpdateHelper.Builder(this).checkUrl("http://203.0.113.26:8080/hyService/getVersionInfo").isAutoInstall(true).build();
		helper.check();




	}

	@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
	@SuppressWarnings("static-access")
	private void viewpaper() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		group = (ViewGroup) this.findViewById(R.id.viewGroup);                   
		mViewPicture = new ArrayList<View>();
		img1 = new ImageView(this);
		img1.setImageResource(R.drawable.advertising_1);
		img1.setScaleType(ScaleType.FIT_XY);
		mViewPicture.add(img1);
		img2 = new ImageView(this);
		img2.setImageResource(R.drawable.advertising_2);
		img2.setScaleType(ScaleType.FIT_XY);
		mViewPicture.add(img2);
		img3 = new ImageView(this);
		img3.setImageResource(R.drawable.advertising_3);
		img3.setScaleType(ScaleType.FIT_XY);
		mViewPicture.add(img3);
		img4 = new ImageView(this);
		img4.setImageResource(R.drawable.advertising_4);
		img4.setScaleType(ScaleType.FIT_XY);
		mViewPicture.add(img4);
		// One indicator dot per banner page; only the first starts selected, to match page 0.
		mImageViews = new ImageView[mViewPicture.size()];
		for (int i = 0; i < mViewPicture.size(); i++) {
			// Dot size and margins are raw pixels: 10x10 with 10 px on the left and right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.setMargins(10, 0, 10, 0);
			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			mImageViews[i] = imageView;
			if (i == 0) {
				mImageViews[i].setBackgroundResource(R.drawable.ic_viewpager_select);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.ic_viewpager_noselect);
			}
			group.addView(mImageViews[i]);
		}
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		mAdapter = new ViewPaperAdapter(mViewPicture);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnTouchListener(new GuideOnTouchListener());
		// Loops until the activity is destroyed. While not paused, it posts the current index to
		// the main thread and then advances it in `whatOption`, which also sleeps three seconds.
		// The pager is changed only through `viewHandler`, because views must be touched on the
		// main thread.
		new Thread() {

			public void run() {
				while (!isDestroyed()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		}.start();
		
		// Banner taps only write a log entry naming the image.
		img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("msgshow", "img1");
			}
		});
		img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("msgshow", "img2");
			}
		});
		img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("msgshow", "img3");
			}
		});
		img4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("msgshow", "img4");
			}
		});
		// Each web entry passes a `title` and a `url` extra to the shared web view activity.
		tzgg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, CommWebViewActivity.class);
				intent.putExtra("title", "通知公告");
				intent.putExtra("url", "http://203.0.113.26/HYFH/notice.html");
				startActivity(intent);
			}
		});
		hycp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, CommWebViewActivity.class);
				intent.putExtra("title", "货运产品");
				intent.putExtra("url", "http://203.0.113.26/HYFH/Des.html");
				startActivity(intent);
			}
		});
		csjky.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, CommWebViewActivity.class);
				intent.putExtra("title", "长三角快运");
				intent.putExtra("url", "http://203.0.113.26/HYFH/Des2.html");
				startActivity(intent);
			}
		});
		jgxx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, CommWebViewActivity.class);
				intent.putExtra("title", "价格信息");
				intent.putExtra("url", "http://dynamic.12306.cn/yjcx/hybj2.jsp");
				startActivity(intent);
			}
		});
		slgj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, SlgjActivity.class);
				startActivity(intent);
			}
		});
		cxhzz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, CxhcxActivity.class);
				startActivity(intent);
			}
		});
		ydcx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, YdcxActivity.class);
				startActivity(intent);
			}
		});
		pscx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, PscxActivity.class);
				startActivity(intent);
			}
		});
		wyfh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, WyfhActivity.class);
				startActivity(intent);
			}
		});
		loginin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity1.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		// Asks for confirmation first. On confirm it restores the logged-out icons, clears
		// `UserInfo.ifLogin` and sets `islogin` and `autologin` to "0" on every `t_user` row,
		// since the update has no WHERE clause.
		loginout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity1.this)
						.setTitle("确认退出吗?").setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击“确认”后的操作
								loginin.setVisibility(View.VISIBLE);
								loginout.setVisibility(View.GONE);
								tbfx.setVisibility(View.GONE);
								UserInfo.ifLogin =false;	
								// The database helper is opened and closed within this single
								// click.
								DBManager db = new DBManager(MainActivity1.this);
								db.updateOpera("update t_user set islogin=?,autologin=?", "0", "0");
								db.closeDB();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击“取消”后的操作,这里不设置没有任何操作
							}
						}).show();
							}
						});
		layout_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity1.this, UserInfoActivity.class));
			}
		});
		// Reachable only while logged in, since this view is hidden otherwise; it opens the page
		// in the landscape web view activity.
		tbfx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MainActivity1.this, CommWebLandscapeViewActivity.class);
							intent.putExtra("title", "白货发送统计");
							intent.putExtra("url", "http://203.0.113.26:8080/gateway/dkhmx/dkhmx/hytbfx/hytbfx/bhjsyfsqk/bhjsyfsqk_ds.faces");
							startActivity(intent);
						}
					});
		}

	/**
	 * Created with the activity on the main thread, so messages run there; it moves the pager to
	 * `msg.what`, which the rotation thread takes from `what`.
	 */
	private final Handler viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};

	/**
	 * Advances and wraps the counter. For example, with 4 dots, 3 becomes 4, which exceeds 3, so 4
	 * - 4 gives 0. It then sleeps 3 s, ignoring interrupts; only the rotation thread calls it, so
	 * the UI never blocks here.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > mImageViews.length - 1) {
			what.getAndAdd(-mImageViews.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * A first back press shows a toast and records the time, and a second within 2000 ms finishes
	 * the activity. Presses at t=0 and t=1500 exit; presses at t=0 and t=2500 only show the toast
	 * twice. Back always returns true so default handling is skipped, while other keys pass
	 * through.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {   //监控/拦截/屏蔽返回键 
			if(is_closed==true)
			{
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);

	}




	/**
	 * Syncs icon visibility with the login flag each time the screen returns, for example after
	 * the login screen closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (UserInfo.ifLogin==false)
		{
			loginin.setVisibility(View.VISIBLE);
			loginout.setVisibility(View.GONE);
			tbfx.setVisibility(View.GONE);

		}
		else
		{
			loginin.setVisibility(View.GONE);
			loginout.setVisibility(View.VISIBLE);
			tbfx.setVisibility(View.VISIBLE);

		}
		System.out.println("");
	}

	/**
	 * Keeps `what` and the indicator dots in step with the page the user lands on.
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int pos) {
			// Rotation then continues from the page the user chose instead of its own counter.
			what.getAndSet(pos);
			for (int i = 0; i < mImageViews.length; i++) 
			{
				mImageViews[pos].setBackgroundResource(R.drawable.ic_viewpager_select);
				if (pos != i) 
				{
					mImageViews[i].setBackgroundResource(R.drawable.ic_viewpager_noselect);
				}
			}

		};
	};


	/**
	 * Pauses rotation on press or drag and resumes on release or any other action, such as cancel.
	 * It returns false so the pager still receives the events and can swipe.
	 */
	private final class GuideOnTouchListener implements OnTouchListener {
		@SuppressWarnings("unused")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isContinue = false;
				break;
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			case MotionEvent.ACTION_UP:
				isContinue = true;
				break;
			default:
				isContinue = true;
				break;
			}

			return false;
		}
	}


}
