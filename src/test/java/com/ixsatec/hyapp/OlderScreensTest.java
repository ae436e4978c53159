/*
 * Exercises two screens that query tracking data. CxhcxActivityBack queries a car number, then a
 * container number after radio1, and shows the answer in result. csActivity loads a captcha image,
 * stores a cookie in UserInfo and sends a query with the captcha text. The StubServer returned by
 * Stand.start() is kept so the test can read the captcha it issued.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = Stand.start();
	}

	@Test
	public void trackingThroughTheGatewayService() throws Exception {
		CxhcxActivityBack screen = Robolectric.buildActivity(CxhcxActivityBack.class).setup().get();
		TextView result = (TextView) screen.findViewById(R.id.result);
		screen.findViewById(R.id.query).performClick();
		// Even the empty-field toast is waited for, so the check holds whether it appears at once
		// or after looper work.
		Stand.waitFor(() -> "请输入号码信息！".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) screen.findViewById(R.id.ch)).setText("4851234");
		screen.findViewById(R.id.query).performClick();
		Stand.waitFor(() -> result.getText().length() > 0);
		assertEquals("车号4851234：已过南京东站，2026-12-03 08:20", result.getText().toString());

		// radio1 switches the query to the xh field, and the result is then expected to begin with
		// a different label than the car answer.
		screen.findViewById(R.id.radio1).performClick();
		((EditText) screen.findViewById(R.id.xh)).setText("TBJU1234567");
		screen.findViewById(R.id.query).performClick();
		Stand.waitFor(() -> result.getText().toString().startsWith("箱号"));
		assertEquals("箱号TBJU1234567：重箱在途，报告站蚌埠东，2026-12-03 16:45", result.getText().toString());
	}

	@Test
	public void captchaScreenLoadsTheSiteImageAndQueries() throws Exception {
		// The cookie is cleared first, so the non-empty check afterwards shows that loading the
		// image set it.
		UserInfo.cookie = "";
		csActivity screen = Robolectric.buildActivity(csActivity.class).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.cs);
		Stand.waitFor(() -> image.getDrawable() != null);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(4, stub.captcha.length());
		assertFalse(UserInfo.cookie.isEmpty());

		((EditText) screen.findViewById(R.id.chstr)).setText("4851234");
		((EditText) screen.findViewById(R.id.yzm)).setText(stub.captcha);
		screen.findViewById(R.id.query).performClick();
		Stand.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The reply's JSON text is shown as a toast; passing it as the message makes a failure
		// print the whole reply.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("\"eventStation\":\"南京东\""));
	}
}
