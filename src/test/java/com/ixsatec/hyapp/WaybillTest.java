/*
 * Drives the waybill query screen under Robolectric, from the home screen's button through the
 * length and captcha checks to a detail screen with its timeline and a history entry, and checks
 * that an unknown number yields a toast and no new screen. The expected captcha is read from the
 * CreateCode singleton, and Stand is started before each test and given conditions to wait on.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatec.hyapp.utils.CreateCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaybillTest {
	private static final String NUMBER = "123456789012345678";

	@Before
	public void setUp() throws Exception {
		Stand.start();
	}

	/**
	 * setText replaces the field's content, so each call overwrites earlier input.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void waybillQueryOpensDetailAndJoinsHistory() throws Exception {
		MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		home.findViewById(R.id.ydcx).performClick();
		ActivityController<YdcxActivity> controller = Robolectric
				.buildActivity(YdcxActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final YdcxActivity query = controller.get();

		type(query, R.id.ydh, "12345678901234567");
		query.findViewById(R.id.ydcxbutton).performClick();
		assertEquals("请输入正确的18位运单号!", ShadowToast.getTextOfLatestToast());

		type(query, R.id.ydh, NUMBER);
		// One extra character makes the code wrong, and the next assertion expects no request to
		// have been made.
		type(query, R.id.yzm, CreateCode.getInstance().getCode() + "x");
		query.findViewById(R.id.ydcxbutton).performClick();
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(Stand.requested());

		// The upper-cased code must pass, so the captcha check is expected to ignore case.
		type(query, R.id.yzm, CreateCode.getInstance().getCode().toUpperCase());
		query.findViewById(R.id.ydcxbutton).performClick();
		// The reply comes asynchronously; peek checks for the started intent without consuming it,
		// leaving it for the get that follows.
		Stand.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		Intent intent = shadowOf(query).getNextStartedActivity();
		YdcxDetailActivity detail = Robolectric.buildActivity(YdcxDetailActivity.class, intent).setup().get();
		assertEquals(NUMBER, ((TextView) detail.findViewById(R.id.ydhShow)).getText().toString());
		assertEquals("已卸车", ((TextView) detail.findViewById(R.id.dqzt)).getText().toString());
		assertEquals("上海西", ((TextView) detail.findViewById(R.id.fz)).getText().toString());
		// unloading done, unloading started, arrival, one transfer, departure, left the line,
		// loaded, loading started, car in place, loading date
		ListView timeline = (ListView) detail.findViewById(R.id.listView);
		assertEquals(10, timeline.getAdapter().getCount());
		assertEquals("2026-12-02", ((java.util.Map<?, ?>) timeline.getAdapter().getItem(9)).get("bgsj"));

		// Pausing and resuming lets the query screen refresh its history, which must then hold the
		// searched number; clicking that row copies it back into the number field.
		controller.pause().resume();
		ListView history = (ListView) query.findViewById(R.id.ydhis);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		assertEquals(NUMBER, ((EditText) query.findViewById(R.id.ydh)).getText().toString());
	}

	@Test
	public void unknownWaybillSaysNoData() throws Exception {
		YdcxActivity query = Robolectric.buildActivity(YdcxActivity.class).setup().get();
		type(query, R.id.ydh, "999999999999999999");
		type(query, R.id.yzm, CreateCode.getInstance().getCode());
		query.findViewById(R.id.ydcxbutton).performClick();
		// Waits on the no-data toast, after which no screen may have been started for this number.
		Stand.waitFor(() -> "未查询出数据，请确认运单号是否正确".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(query).getNextStartedActivity());
	}
}
