/*
 * Follows a shipping request from the WyfhActivity form to tracking in SlgjActivity. The terms
 * screen shows fhtk, and an unchecked checkBox blocks the request. A reply that isn't the
 * gateway's gives an error toast and leaves result hidden. A good reply shows an acceptance number
 * of FH plus twelve digits. That number with the wrong phone finds nothing; with the submitting
 * phone it opens SlgjDetailActivity with two rows, and gjhis then lists it first.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatec.hyapp.utils.ApiHttpClient;
import com.ixsatec.hyapp.utils.CreateCode;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShippingTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Intent open(MainActivity1 home, int tile) {
		home.findViewById(tile).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void shippingRequestThenAcceptanceTracking() throws Exception {
		Stand.start();
		MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		WyfhActivity form = Robolectric.buildActivity(WyfhActivity.class, open(home, R.id.wyfh)).setup().get();

		form.findViewById(R.id.ydtk).performClick();
		ZctkActivity terms = Robolectric.buildActivity(ZctkActivity.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		assertEquals(View.VISIBLE, terms.findViewById(R.id.fhtk).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.zctk).getVisibility());

		type(form, R.id.name, "王先生");
		type(form, R.id.phone, "13700000003");
		type(form, R.id.cargo, "钢材&木材");
		type(form, R.id.from, "上海,闵行");
		type(form, R.id.to, "合肥");
		// The captcha is read from the CreateCode singleton, so it matches whatever the form drew.
		type(form, R.id.yzm, CreateCode.getInstance().getCode());
		form.findViewById(R.id.commit).performClick();
		assertEquals("您需同意服务条款", ShadowToast.getTextOfLatestToast());
		assertFalse(Stand.requested());

		((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
		// a reply that isn't the gateway's holds no acceptance number
		CommService.outEndPointURL = ApiHttpClient.API_URL + "getVersionInfo";
		// outEndPointURL now points at the version-info endpoint, so the submit gets a reply with
		// no acceptance number.
		form.findViewById(R.id.commit).performClick();
		Stand.waitFor(() -> "服务器出现问题,请联系管理员!".equals(ShadowToast.getTextOfLatestToast()));
		TextView result = (TextView) form.findViewById(R.id.result);
		assertEquals(View.GONE, result.getVisibility());

		// Stand.start() puts the gateway URL back, and the code is typed again from CreateCode so
		// it matches the current one.
		Stand.start();
		type(form, R.id.yzm, CreateCode.getInstance().getCode());
		form.findViewById(R.id.commit).performClick();
		Stand.waitFor(() -> result.getVisibility() == View.VISIBLE);
		String prefix = "受理成功！请牢记受理号：";
		// The pattern needs exactly twelve digits after FH; the actual text is passed as the
		// message so a failure shows it.
		assertTrue(result.getText().toString(), result.getText().toString().matches(prefix + "FH\\d{12}"));
		String slh = result.getText().toString().substring(prefix.length());

		ActivityController<SlgjActivity> controller = Robolectric.buildActivity(SlgjActivity.class, open(home, R.id.slgj))
				.setup();
		final SlgjActivity track = controller.get();
		// The number is typed in lowercase with a different phone. The later query uses the same
		// lowercase number and succeeds, so the failure here comes from the phone, not the case.
		type(track, R.id.slh, slh.toLowerCase());
		type(track, R.id.phone, "13700000009");
		track.findViewById(R.id.query).performClick();
		Stand.waitFor(() -> "未找到相关受理信息,请确认输入内容是否正确!".equals(ShadowToast.getTextOfLatestToast()));

		type(track, R.id.phone, "13700000003");
		track.findViewById(R.id.query).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// take it for the detail screen.
		Stand.waitFor(() -> shadowOf(track).peekNextStartedActivity() != null);
		SlgjDetailActivity detail = Robolectric
				.buildActivity(SlgjDetailActivity.class, shadowOf(track).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.result);
		assertEquals(2, rows.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) rows.getAdapter().getItem(0);
		// Rows are maps. The first has xh 1, and its ms text joins the cargo, the origin with its
		// comma turned into a full-width one, and the destination.
		assertEquals(1, first.get("xh"));
		assertEquals("提交发货需求：钢材&木材，上海，闵行至合肥", first.get("ms"));

		// After pause and resume, gjhis lists the accepted number first, in its original uppercase
		// form rather than as it was typed.
		controller.pause().resume();
		ListView history = (ListView) track.findViewById(R.id.gjhis);
		assertEquals(slh, ((Map<?, ?>) history.getAdapter().getItem(0)).get("slh"));
	}
}
