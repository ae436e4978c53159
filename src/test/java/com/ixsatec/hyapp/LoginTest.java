/*
 * Walks login through MainActivity1, LoginActivity and UserInfoActivity. Invalid input and wrong
 * credentials leave no t_user row marked as logged in. A valid login finishes the login screen and
 * sets UserInfo.ifLogin. Both the user centre's btn_quit and the home loginout dialog then log the
 * user out. Before each visibility check, the home controller is cycled through pause and resume
 * so the screen reflects the changed state.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatec.hyapp.utils.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Returns the username of the first t_user row whose islogin is "1", or null if there is none.
	 * The cursor and DBManager are closed so repeated calls don't leave the database open.
	 */
	private static String loggedIn() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		Cursor c = db.queryOpera("select username from t_user where islogin=?", "1");
		String user = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.closeDB();
		return user;
	}

	/**
	 * Fills both fields and presses login1; a fully filled form gets its answer asynchronously, so
	 * callers wait for the toast.
	 */
	private static void login(LoginActivity screen, String user, String psw) {
		((EditText) screen.findViewById(R.id.username)).setText(user);
		((EditText) screen.findViewById(R.id.psw)).setText(psw);
		screen.findViewById(R.id.login1).performClick();
	}

	@Test
	public void loginUserCentreAndLogout() throws Exception {
		Stand.start();
		UserInfo.ifLogin = false;
		ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
		MainActivity1 home = controller.get();
		home.findViewById(R.id.loginin).performClick();
		final LoginActivity screen = Robolectric
				.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		// An empty password is refused at once without waiting. The unknown-account and
		// wrong-password cases each wait for the reply's toast.
		login(screen, "13800000001", "");
		assertEquals("用户名和密码不能为空!", ShadowToast.getTextOfLatestToast());
		login(screen, "13800000099", "hy123456");
		Stand.waitFor(() -> "没有该帐号信息，\n请联系管理员！".equals(ShadowToast.getTextOfLatestToast()));
		login(screen, "13800000001", "wrong");
		Stand.waitFor(() -> "帐号或者密码不正确，\n请检查后重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed attempt may flag a user as logged in, and the login screen must stay
		// open.
		assertEquals(null, loggedIn());
		assertFalse(screen.isFinishing());

		login(screen, "13800000001", "hy123456");
		// The test takes the login screen finishing as the sign that login succeeded.
		Stand.waitFor(screen::isFinishing);
		assertTrue(UserInfo.ifLogin);
		assertEquals("13800000001", loggedIn());

		// After pause and resume, a logged-in home hides loginin and shows loginout and tbfx; tbfx
		// opens CommWebLandscapeViewActivity.
		controller.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.loginin).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tbfx).getVisibility());
		home.findViewById(R.id.tbfx).performClick();
		assertEquals(CommWebLandscapeViewActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.title_bar_right_menu_main).performClick();
		UserInfoActivity centre = Robolectric
				.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("13800000001", ((TextView) centre.findViewById(R.id.text_user)).getText().toString());

		// the user centre's quit opens the login screen; back from it shows home logged out
		centre.findViewById(R.id.btn_quit).performClick();
		LoginActivity again = Robolectric
				.buildActivity(LoginActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		// The islogin flag is already cleared right after btn_quit, before the new login screen is
		// used.
		assertEquals(null, loggedIn());
		controller.pause().resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginin).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tbfx).getVisibility());

		// Logs in again on the screen that btn_quit opened, so the dialog logout below starts from
		// a logged-in state.
		login(again, "13800000001", "hy123456");
		Stand.waitFor(again::isFinishing);
		controller.pause().resume();
		home.findViewById(R.id.loginout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog logs out asynchronously; afterwards a new user centre shows an
		// empty text_user.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.waitFor(() -> !UserInfo.ifLogin);
		assertEquals(View.GONE, home.findViewById(R.id.tbfx).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginin).getVisibility());
		home.findViewById(R.id.title_bar_right_menu_main).performClick();
		centre = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("", ((TextView) centre.findViewById(R.id.text_user)).getText().toString());
	}
}
