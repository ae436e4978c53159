/*
 * Registers a user, starting from LoginActivity's register link. The terms screen opened from ydtk
 * shows zctk and hides fhtk. Requesting an SMS code disables btn_get, and the StubServer records
 * the code. Mismatched passwords are refused before any request, while a matching pair finishes
 * the screen and stores the mail in t_user. The code typed in is the one stub.smsCodes holds for
 * PHONE.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsatec.hyapp.utils.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private static final String PHONE = "13900000002";

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registrationWithSmsCodeSavesTheUser() throws Exception {
		StubServer stub = Stand.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		final RegisterActivity screen = Robolectric
				.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		screen.findViewById(R.id.ydtk).performClick();
		ZctkActivity terms = Robolectric.buildActivity(ZctkActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		assertEquals(View.VISIBLE, terms.findViewById(R.id.zctk).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.fhtk).getVisibility());

		type(screen, R.id.text_sj, PHONE);
		screen.findViewById(R.id.btn_get).performClick();
		// The button is disabled right after the click, before the send reply arrives.
		assertFalse(screen.findViewById(R.id.btn_get).isEnabled());
		Stand.waitFor(() -> ("验证码已发送至" + PHONE).equals(ShadowToast.getTextOfLatestToast()));

		// Uses the code the server recorded for this phone, so registration is sent with a valid
		// code.
		type(screen, R.id.text_yzm, stub.smsCodes.get(PHONE));
		type(screen, R.id.text_yx, "wang@example.com");
		type(screen, R.id.text_mm, "abc12345");
		// The confirmation differs from text_mm by one character, so the mismatch toast is
		// expected and no progress dialog may appear.
		type(screen, R.id.text_qrmm, "abc1234");
		((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals("请确认密码", ShadowToast.getTextOfLatestToast());
		assertFalse(Stand.requested());

		type(screen, R.id.text_qrmm, "abc12345");
		screen.findViewById(R.id.btn_ok).performClick();
		Stand.waitFor(screen::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Reads back the row stored for PHONE; the test assumes moveToNext finds it.
		DBManager db = new DBManager(screen);
		Cursor c = db.queryOpera("select mail from t_user where username=?", PHONE);
		c.moveToNext();
		assertEquals("wang@example.com", c.getString(0));
		c.close();
		db.closeDB();
	}
}
