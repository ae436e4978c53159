/*
 * Checks the update flow that building MainActivity1 starts. While the StubServer advertises a
 * newer versionCode, the offer dialog's positive button downloads the apk and records its path in
 * the Updater preferences under apkPath. It then starts an install intent, and a package-replaced
 * broadcast later deletes the file. With versionCode set to 1, no dialog appears within 1.5
 * seconds.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void newerVersionIsDownloadedInstalledAndCleanedUp() throws Exception {
		Stand.start();
		final MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Stand.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must be as long as the apk the StubServer serves from stubs/data.
		assertEquals(new File("stubs/data/hyapp-1.1.apk").length(), apk.length());
		assertEquals(apk.getAbsolutePath(),
				home.getSharedPreferences("Updater", Context.MODE_PRIVATE).getString("apkPath", null));

		// Delivered as the system delivers it, to the receivers the manifest declares for it.
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.ixsatec.hyapp"));
		// Exactly one manifest receiver is expected for this action; it is created by reflection
		// from its class name and called directly.
		List<ResolveInfo> receivers = home.getPackageManager().queryBroadcastReceivers(replaced, 0);
		assertEquals(1, receivers.size());
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
				.getDeclaredConstructor().newInstance();
		receiver.onReceive(home.getApplicationContext(), replaced);
		assertFalse(apk.exists());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		StubServer stub = Stand.start();
		// stub.version belongs to the shared StubServer, so the finally block puts 2 back for the
		// tests that expect an update.
		stub.version.put("versionCode", "1");
		try {
			Robolectric.buildActivity(MainActivity1.class).setup();
			long end = System.currentTimeMillis() + 1500;
			// Pumps the looper for 1.5 seconds so the version check has time to answer before
			// asserting that no dialog appeared.
			while (System.currentTimeMillis() < end) {
				Stand.waitFor(() -> true);
				Thread.sleep(50);
			}
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			stub.version.put("versionCode", "2");
		}
	}
}
