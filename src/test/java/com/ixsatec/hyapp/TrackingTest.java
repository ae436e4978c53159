/*
 * Queries CxhcxActivity for a car number and then a container number through the StubServer, each
 * query needing the captcha the server last drew. resId reports which drawable the captcha
 * ImageView shows. query clears result and types the number with either the drawn captcha or a
 * given code. It then waits until a new captcha has been drawn and a result is shown.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/**
	 * Returns 0 when no drawable is set, otherwise the resource id it was created from; after the
	 * captcha loads, the test expects -1.
	 */
	private static int resId(ImageView view) {
		Drawable d = view.getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static String query(CxhcxActivity screen, StubServer stub, int field, String number, String code) throws Exception {
		TextView result = (TextView) screen.findViewById(R.id.result);
		result.setText("");
		// Captures the captcha before the click, so the wait can tell a newly drawn one from the
		// old.
		final String drawn = stub.captcha;
		((EditText) screen.findViewById(field)).setText(number);
		((EditText) screen.findViewById(R.id.yzm)).setText(code == null ? drawn : code);
		screen.findViewById(R.id.query).performClick();
		// every answer is followed by a new captcha
		Stand.waitFor(() -> !stub.captcha.equals(drawn) && result.getText().length() > 0);
		return result.getText().toString();
	}

	@Test
	public void carAndContainerTracking() throws Exception {
		StubServer stub = Stand.start();
		MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		home.findViewById(R.id.cxhzz).performClick();
		CxhcxActivity screen = Robolectric.buildActivity(CxhcxActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ImageView yzmImg = (ImageView) screen.findViewById(R.id.yzmImg);
		// The first request, made before the proxy is set, cannot reach the site's name.
		Stand.waitFor(() -> resId(yzmImg) == R.drawable.yzm2);
		// screen.client is routed through the StubServer's port, and clicking the image asks for a
		// new captcha.
		screen.client.setProxy("127.0.0.1", Stand.PORT);
		yzmImg.performClick();
		Stand.waitFor(() -> resId(yzmImg) == -1 && !stub.captcha.isEmpty());

		String car = query(screen, stub, R.id.ch, "4851234", null);
		assertEquals("您查询的货物已过上海局南京东站（江苏南京）\n\r距终点站合肥东站还有约152公里\n\r报告时间为：2026-12-03 08:20", car);
		// A wrong code gets the captcha-error text, and a new captcha is still drawn afterwards.
		assertEquals("验证码错误，请重新输入", query(screen, stub, R.id.ch, "4851234", "0000"));

		screen.findViewById(R.id.radio1).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xh).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ch).getVisibility());
		// The container number is typed in lowercase and still found.
		String box = query(screen, stub, R.id.xh, "tbju1234567", null);
		assertTrue(box, box.startsWith("您查询的集装箱当前最新状态：重箱在途\n\r报告站：蚌埠东"));
		assertEquals("暂无您查询集装箱的最新状态", query(screen, stub, R.id.xh, "TBJU7654321", null));
		// a refused code gives a reply without "object"
		assertEquals("暂无您查询集装箱的最新状态", query(screen, stub, R.id.xh, "MSKU7788990", "0000"));
	}
}
