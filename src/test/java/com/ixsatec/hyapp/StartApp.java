/*
 * Prints a text view of the launcher screen instead of asserting. The output gives the app name,
 * the number of carousel pictures and dots, and which picture is showing. It also shows where each
 * tile leads with any title and url extras, the login state, and the result of the update check.
 * Tiles are found by resource name through getIdentifier, so the list holds plain id names.
 */
package com.ixsatec.hyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the stand-in and the launcher screen
 * under Robolectric and prints what the home screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stand.start();
		MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		System.out.println("== " + home.getString(R.string.app_name) + " (MainActivity1) ==");
		System.out.println("carousel: " + pager.getAdapter().getCount() + " pictures, "
				+ ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount() + " dots, showing picture "
				+ (pager.getCurrentItem() + 1));
		String[] tiles = { "tzgg", "hycp", "csjky", "jgxx", "slgj", "cxhzz", "ydcx", "pscx", "wyfh", "loginin",
				"title_bar_right_menu_main" };
		for (String tile : tiles) {
			View view = home.findViewById(home.getResources().getIdentifier(tile, "id", home.getPackageName()));
			view.performClick();
			// Each click's intent is taken off the queue here, so the next tile's intent is read
			// on its own.
			Intent next = shadowOf(home).getNextStartedActivity();
			String title = next.getStringExtra("title");
			System.out.println("tile " + tile + " -> " + next.getComponent().getShortClassName()
					+ (title == null ? "" : " " + title + " " + next.getStringExtra("url")));
		}
		System.out.println("logged in: " + UserInfo.ifLogin + " (loginout and tbfx "
				+ (home.findViewById(R.id.tbfx).getVisibility() == View.VISIBLE ? "shown" : "hidden") + ")");
		// Waits up to three seconds for the update dialog, pumping the looper each round through a
		// condition that is already true. If no dialog has appeared by then, it prints that there
		// is no newer version.
		long end = System.currentTimeMillis() + 3000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			Stand.waitFor(() -> true);
			Thread.sleep(50);
		}
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("update check: " + (update == null ? "no newer version"
				: shadowOf(update).getTitle() + " - " + shadowOf(update).getMessage()));
	}
}
