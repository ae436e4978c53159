/*
 * Checks MainActivity1 under Robolectric against the local StubServer. It covers the carousel with
 * one dot per page and the logged-out visibility of loginin and tbfx. It also checks which
 * activity each tile starts, the two-press back exit, and that the carousel thread ends when the
 * activity is destroyed. Finally, an info tile's page must show the title and load the url passed
 * in its intent. setUp resets the static UserInfo.ifLogin because it keeps its value from test to
 * test.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MainActivity1 home;

	@Before
	public void setUp() throws Exception {
		Stand.start();
		UserInfo.ifLogin = false;
		home = Robolectric.buildActivity(MainActivity1.class).setup().get();
	}

	/**
	 * getNextStartedActivity also removes the intent from the queue, so each click's intent can be
	 * read only once.
	 */
	private Intent click(int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsCarouselAndTilesAndLeavesOnSecondBack() {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginin).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tbfx).getVisibility());

		// tiles and screens are parallel arrays: index i pairs a view id with the activity its
		// click must start.
		int[] tiles = { R.id.slgj, R.id.cxhzz, R.id.ydcx, R.id.pscx, R.id.wyfh, R.id.loginin, R.id.title_bar_right_menu_main };
		Class<?>[] screens = { SlgjActivity.class, CxhcxActivity.class, YdcxActivity.class, PscxActivity.class,
				WyfhActivity.class, LoginActivity.class, UserInfoActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), click(tiles[i]).getComponent().getClassName());
		}
		int[] info = { R.id.tzgg, R.id.hycp, R.id.csjky, R.id.jgxx };
		String[] titles = { "通知公告", "货运产品", "长三角快运", "价格信息" };
		// Every info tile opens CommWebViewActivity and differs only in its title and url extras.
		for (int i = 0; i < info.length; i++) {
			Intent intent = click(info[i]);
			assertEquals(CommWebViewActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertTrue(intent.getStringExtra("url").startsWith("http://"));
		}

		// The first back press only shows the exit toast and keeps the activity; a second press
		// right after finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/**
	 * Collects live threads with any stack frame from MainActivity1 or its nested and anonymous
	 * classes, whose names all begin with the outer class name.
	 */
	private static Set<Thread> carouselThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith(MainActivity1.class.getName())) {
					threads.add(e.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void carouselThreadEndsWithTheScreen() throws Exception {
		// Threads already present from earlier activities are subtracted, so only a thread started
		// by this build is examined.
		Set<Thread> before = carouselThreads();
		ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
		Set<Thread> started = new HashSet<Thread>();
		// The loop keeps sampling until a new thread appears, since it may start after setup
		// returns.
		Stand.waitFor(() -> {
			started.addAll(carouselThreads());
			started.removeAll(before);
			return !started.isEmpty();
		});
		// After the full pause, stop and destroy sequence, join waits up to five seconds; a thread
		// still alive after that fails the test.
		controller.pause().stop().destroy();
		Thread carousel = started.iterator().next();
		carousel.join(5000);
		assertFalse(carousel.isAlive());
	}

	@Test
	public void infoTileOpensItsPage() {
		Intent intent = click(R.id.hycp);
		CommWebViewActivity page = Robolectric.buildActivity(CommWebViewActivity.class, intent).setup().get();
		assertEquals("货运产品", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The WebView must have loaded exactly the url extra that the tile put in the intent.
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.title_return).performClick();
		assertTrue(page.isFinishing());
	}
}
